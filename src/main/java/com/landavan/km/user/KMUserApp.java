/*
 * Process-wide static state for the app: context, preference store, token, login flags, device
 * manager, open activities, a shared handler and image display options. onCreate fills the
 * context, activity list, prefs, the token read from prefs, the image loader and the settings
 * helper. The static helpers that use activities or prefs therefore depend on onCreate having run.
 * Screens call addActivity and removeActivity to track themselves, finishAllActivities to close
 * them, and resetState to clear login state.
 */
package com.landavan.km.user;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.PrefsStore;
import com.landavan.km.user.bean.ShopInfo;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.net.DeviceManager;
import com.landavan.km.user.util.SettingsHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class KMUserApp extends Application {
	public static Context appContext;
	public static DeviceManager deviceManager;
	public static SettingsHelper settingsHelper;
	public static String token, shopId;
	public static boolean debug = false, ready = true, needsLogin = false,
			registering = false;
	public static PrefsStore prefs;
	/**
	 * Created in onCreate. Until then addActivity, removeActivity and finishAllActivities have no
	 * list to work on.
	 */
	private static ArrayList activities;
	protected static Handler mainHandler;
	public static ShopInfo shopInfo;
	protected static DisplayImageOptions displayOptions;

	/**
	 * With a key listener, the dialog can still be cancelled by keys but not by touching outside
	 * it. Without one, it cannot be cancelled at all.
	 */
	public static Dialog createProgressDialog(Context context,
			DialogInterface.OnKeyListener keyListener) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		ProgressBar progressBar = new ProgressBar(context);
		dialog.setContentView(progressBar);
		if (keyListener != null) {
			dialog.setCanceledOnTouchOutside(false);
		} else {
			dialog.setCancelable(false);
		}
		dialog.setOnKeyListener(keyListener);
		return dialog;
	}

	/**
	 * Also drops the shared handler, so getHandler returns null until setHandler is called again.
	 */
	public static void resetState() {
		ready = true;
		needsLogin = false;
		shopId = null;
		mainHandler = null;
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void initImageLoader(Context context) {
		// The disk cache is 50 × 1024 × 1024 = 52,428,800 bytes. LIFO processing loads the most
		// recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		// default_card is shown while loading, for an empty URI and on failure. Images are cached
		// in memory and on disk and drawn with corners rounded to radius 20.
		displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.default_card).showImageForEmptyUri(R.drawable.default_card)
				.imageScaleType(ImageScaleType.EXACTLY).showImageOnFail(R.drawable.default_card)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
	}

	protected static void setHandler(Handler handler) {
		mainHandler = handler;
	}

	public static void logClassMessage(Class cls, String message) {
		// Logging happens only when debug is true, and debug starts as false.
		if (debug) {
			Log.d(cls.getName(), message);
		}
	}

	public static void logMessage(String message) {
		if (debug) {
			Log.d("xing", message);
		}
	}

	/**
	 * An existing manager is reset with the app context rather than replaced. After
	 * releaseDeviceManager nulls it, the next call creates a new one.
	 */
	public static void initDeviceManager() {
		if (deviceManager != null) {
			deviceManager.reset(appContext);
		} else {
			deviceManager = DeviceManager
					.create(appContext);
		}
	}

	public static void removeActivity(Activity activity) {
		if (activities.contains(activity)) {
			activities.remove(activity);
		}
	}

	protected static void sendRegistration(Context context) {
		RequestParams params = new RequestParams();
		params.put(ParamKeys.accessToken, token);
		// Requests 100 keys with the current token. registering is set before the request, and
		// KeyFetchCallback handles the answer.
		params.put("key_num", 100);
		ApiClient apiClient = new ApiClient(context,
				new KeyFetchCallback());
		registering = true;
		apiClient.fetchKeys(params);
	}

	public static void releaseDeviceManager() {
		if (deviceManager != null) {
			deviceManager.release();
			deviceManager = null;
		}
	}

	protected static Handler getHandler() {
		return mainHandler;
	}

	public static void finishAllActivities() {
		// Each activity that is not already finishing is finished during the loop. The list is
		// cleared only afterwards, so the iterator is not disturbed.
		Iterator iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity activity = (Activity) iterator.next();
			System.out.println("aa=" + activity.getClass());
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		com.baidu.a.a_2.a(appContext);
		activities = new ArrayList();
		prefs = PrefsStore.getInstance(appContext);
		// null when no token is stored, which LoginActivity treats as not logged in.
		token = prefs.getStringOr(ParamKeys.accessToken, null);
		initImageLoader(getApplicationContext());
		settingsHelper = SettingsHelper.getInstance(appContext);
	}

}
