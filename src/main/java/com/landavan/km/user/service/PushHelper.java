package com.landavan.km.user.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.landavan.km.user.bean.PrefsStore;

/**
 * Push binding state and the manifest's meta-data (the push api_key).
 */
public class PushHelper {

	static final String BOUND = "PUSH_BOUND";

	/** True once the push service reported a bind, until it reports an unbind. */
	public static boolean isBound(Context context) {
		return PrefsStore.getInstance(context).getBoolean(BOUND, false);
	}

	static void setBound(Context context, boolean bound) {
		PrefsStore.getInstance(context).putBoolean(BOUND, bound);
	}

	/** The application's meta-data value under name, or null. */
	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
