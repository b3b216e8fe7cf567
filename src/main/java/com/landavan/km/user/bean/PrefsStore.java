package com.landavan.km.user.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings (token, user id, phone, lock password, volume, flags), kept in one
 * SharedPreferences file.
 */
public class PrefsStore {

	private static final String FILE_NAME = "km_user_prefs";

	private static PrefsStore instance;

	private final SharedPreferences prefs;

	private PrefsStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The one store of the app.
	 */
	public static synchronized PrefsStore getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsStore(context);
		}
		return instance;
	}

	/**
	 * The stored text of key, or def when nothing is stored.
	 */
	public String getStringOr(String key, String def) {
		return prefs.getString(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	/**
	 * Stores value under key; null removes the key, so later reads give their default.
	 */
	public void putString(String key, String value) {
		if (value == null) {
			prefs.edit().remove(key).apply();
		} else {
			prefs.edit().putString(key, value).apply();
		}
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}
}
