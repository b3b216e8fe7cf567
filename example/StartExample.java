// The start example: plays the host's part only. It starts the server replacement on loopback,
// lets Robolectric create the application from the manifest, starts the launcher activity and
// prints which screen came up with its visible texts. Run: see README.md.
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import kmserver.KmServer;

/**
 * Robolectric builds the application from the manifest, so the package manager below can resolve
 * the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// The server is stopped in the finally block, so the port is freed even when a step fails.
		KmServer server = KmServer.start(KmServer.DEFAULT_PORT);
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage("com.landavan.km.user");
			// The launcher is found through the manifest's intent filter. get(0) throws when no
			// activity in the package matches.
			String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(launch, 0).get(0).activityInfo.name;
			// setup() takes the activity through create, start and resume with the launch intent,
			// which now names the exact class.
			android.app.Activity activity = Robolectric.buildActivity(
					Class.forName(launcher).asSubclass(android.app.Activity.class),
					launch.setClassName("com.landavan.km.user", launcher)).setup().get();
			View root = activity.getWindow().getDecorView();
			ImageView codeImage = null;
			// Polls for up to 10 seconds. Each turn runs the main-looper tasks posted so far, so
			// asynchronous answers get handled, then sleeps 50 ms. It stops early once the first
			// clickable image holds a bitmap wider than 48 px.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				codeImage = firstImage(root);
				if (codeImage != null && codeImage.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) codeImage.getDrawable()).getBitmap().getWidth() > 48) {
					break;
				}
				Thread.sleep(50);
			}
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			printTexts(root);
			if (codeImage != null && codeImage.getDrawable() instanceof BitmapDrawable) {
				BitmapDrawable code = (BitmapDrawable) codeImage.getDrawable();
				System.out.println("Image code loaded: " + code.getBitmap().getWidth() + "x"
						+ code.getBitmap().getHeight() + " px");
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * Depth-first, in child order. Images that are not clickable are skipped, and the result is
	 * null when no clickable ImageView exists.
	 */
	private static ImageView firstImage(View view) {
		if (view instanceof ImageView && view.isClickable()) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A view that is not VISIBLE is skipped along with its whole subtree. Empty text falls back to
	 * the hint in parentheses, and a view with neither prints nothing.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
