package com.landavan.km.user.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The key codes of each user, one comma-joined list per user id, with the keys already handed
 * out. Each key is handed out once, even when a new list from the server holds it again.
 */
public class SettingsHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "km_settings.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "user_keys";
	private static final String COL_USER = "user_id";
	private static final String COL_KEYS = "key_list";
	private static final String COL_USED = "used";

	/** Fewer unused keys than this asks for a new list. */
	private static final int MIN_KEYS = 10;

	private static SettingsHelper instance;

	private SettingsHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized SettingsHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + COL_USER + " TEXT PRIMARY KEY, " + COL_KEYS
				+ " TEXT, " + COL_USED + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public synchronized boolean exists(String userId) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT 1 FROM " + TABLE + " WHERE " + COL_USER + " = ?", new String[] { arg(userId) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public synchronized void insert(String userId, String keys) {
		ContentValues values = new ContentValues();
		values.put(COL_USER, arg(userId));
		values.put(COL_KEYS, keys);
		values.put(COL_USED, "");
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Replaces the user's key list; of the handed-out keys only those still in the list are kept.
	 */
	public synchronized void update(String userId, String keys) {
		List<String> list = split(keys);
		List<String> used = new ArrayList<String>();
		for (String key : split(read(userId, COL_USED))) {
			if (list.contains(key)) {
				used.add(key);
			}
		}
		ContentValues values = new ContentValues();
		values.put(COL_KEYS, keys);
		values.put(COL_USED, TextUtils.join(",", used));
		getWritableDatabase().update(TABLE, values, COL_USER + " = ?", new String[] { arg(userId) });
	}

	/**
	 * Hands out the user's next unused key and marks it used; null when none is left.
	 */
	public synchronized String getKeyCode(String userId) {
		List<String> used = split(read(userId, COL_USED));
		for (String key : split(read(userId, COL_KEYS))) {
			if (!used.contains(key)) {
				used.add(key);
				ContentValues values = new ContentValues();
				values.put(COL_USED, TextUtils.join(",", used));
				getWritableDatabase().update(TABLE, values, COL_USER + " = ?", new String[] { arg(userId) });
				return key;
			}
		}
		return null;
	}

	/**
	 * True when the user has fewer than 10 unused keys.
	 */
	public synchronized boolean needsNewKey(String userId) {
		List<String> used = split(read(userId, COL_USED));
		int left = 0;
		for (String key : split(read(userId, COL_KEYS))) {
			if (!used.contains(key)) {
				left++;
			}
		}
		return left < MIN_KEYS;
	}

	/**
	 * One column of the user's row, or null without a row.
	 */
	private String read(String userId, String column) {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT " + column + " FROM " + TABLE + " WHERE " + COL_USER + " = ?", new String[] { arg(userId) });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static List<String> split(String joined) {
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(joined)) {
			for (String key : Arrays.asList(joined.split(","))) {
				if (key.length() > 0) {
					list.add(key);
				}
			}
		}
		return list;
	}

	/** A null user id is kept as "". */
	private static String arg(String userId) {
		return userId == null ? "" : userId;
	}
}
