package com.landavan.km.user.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Helpers the screens share: device and version facts, input checks and time texts.
 */
public class AppUtils {

	/** The server's time texts. */
	private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** Stands in for the device id while the process runs when the system gives none. */
	private static String fallbackId;

	/**
	 * The device's id (ANDROID_ID); the image code is asked for and checked under it.
	 */
	public static synchronized String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			if (fallbackId == null) {
				fallbackId = UUID.randomUUID().toString().replace("-", "");
			}
			id = fallbackId;
		}
		return id;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * Hides the soft keyboard from the activity's focused view.
	 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Where the downloaded update package is written.
	 */
	public static File getApkFile(Context context) {
		return new File(context.getFilesDir(), "kmuser.apk");
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * True while a wired headset or a Bluetooth audio device takes the sound.
	 */
	public static boolean isHeadsetConnected(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Now, as "yyyy年MM月dd日 HH:mm".
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(new Date());
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" -> "HH:mm".
	 */
	public static String formatTime(String time) {
		return reformat(time, "HH:mm");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd".
	 */
	public static String formatDay(String time) {
		return reformat(time, "yyyy-MM-dd");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd HH:mm".
	 */
	public static String formatDateTime(String time) {
		return reformat(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * A server time text in another pattern; "" for none, the text itself when it is not a server
	 * time.
	 */
	private static String reformat(String time, String pattern) {
		if (time == null) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat(SERVER_TIME, Locale.getDefault()).parse(time);
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
