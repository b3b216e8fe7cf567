package com.landavan.km.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavan.km.user.bean.PrefsStore;
import com.landavan.km.user.util.AppUtils;
import com.landavan.km.user.util.SettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kmserver.KmServer;

/**
 * Drives the app's screens as a user would, against the server replacement started for each test
 * on the port the app's server_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenDriver {

	/** Seeded user with cards at shops 1 (100 + 10 gift, 50 points), 2 (empty) and 3 (frozen). */
	static final String SEEDED_PHONE = "13800138000";
	static final String SEEDED_ID = "10001";
	protected KmServer server;

	@Before
	public void startServer() {
		server = KmServer.start(Uri.parse(RuntimeEnvironment.getApplication()
				.getString(R.string.server_url)).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
		// The app's singletons would outlive this test's application in the shared sandbox.
		KMUserApp.settingsHelper.close();
		ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
		ReflectionHelpers.setStaticField(SettingsHelper.class, "instance", null);
		KMUserApp.resetState();
	}

	/** Runs the main looper until the condition holds (answers arrive from the server's threads). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets time pass on the main looper's clock (countdowns, delayed retries). */
	static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The screen the given one started last, created and resumed; fails when none was started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		if (!intent.getComponent().getClassName().equals(expected.getName()))
			fail("started " + intent.getComponent().getClassName());
		return start(expected, intent);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of a TextView in a screen or a row. */
	static String text(Object o, int id) {
		return ((TextView) (o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id)))
				.getText().toString();
	}

	/** Plays the push server delivering one message to the app. */
	static void push(String json) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.setPackage(app.getPackageName()).putExtra("message", json));
		waitFor(() -> true);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A pull-up that fails while the server is down: the screen's page (in pageField) goes back. */
	void failPullUp(Activity screen, PullToRefreshListView list, String pageField) {
		int page = ReflectionHelpers.getField(screen, pageField);
		server.down = true;
		assertTrue(list.pullUp());
		waitFor(() -> ReflectionHelpers.<Integer>getField(screen, pageField) == page);
		server.down = false;
	}

	/** Logs in through the login form with the image code and the SMS code; returns the next screen. */
	Activity login(String phone) {
		LoginActivity login = start(LoginActivity.class);
		String deviceId = AppUtils.getDeviceId(login);
		waitFor(() -> server.imageCode(deviceId) != null);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_verifyCode, server.imageCode(deviceId));
		click(login, R.id.bt_get_captcha);
		waitFor(() -> "验证码发送成功".equals(toast()));
		type(login, R.id.et_captcha, server.lastSmsCode(phone));
		click(login, R.id.bt_login);
		waitFor(login::isFinishing);
		Intent intent = shadowOf(login).getNextStartedActivity();
		waitFor(() -> KMUserApp.prefs.getBoolean("IS_KEY", false));
		Class<? extends Activity> cls = intent.getComponent().getClassName().endsWith("SKActivity")
				? SKActivity.class : NumLockActivity.class;
		return start(cls, intent);
	}

	/** Plays the shop's till hearing what the phone sent. */
	String till(String... keyValues) {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		return server.tillHear(params);
	}
}
