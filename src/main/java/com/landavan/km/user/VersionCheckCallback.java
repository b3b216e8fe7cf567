/*
 * Handles the about screen's version reply. It closes checkDialog first on both paths, then stores
 * the version, URL and mandatory flag and shows either upgradeDialog or a no-update toast. Unlike
 * UpgradeCheckCallback it never skips a declined version.
 */
package com.landavan.km.user;

import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckCallback implements ApiCallback {

    final AboutActivity activity;

    VersionCheckCallback(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    @Override
    public void onErrorCode(int statusCode) {
        activity.checkDialog.dismiss();
    }

    @Override
    public void onResult(boolean success, String response) {
        activity.checkDialog.dismiss();
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                activity.newVersion = jsonObject.optInt("Version");
                activity.upgradeUrl = jsonObject.optString("Url");
                activity.isMust = jsonObject.optInt("IsMust");
                if (AppUtils.getVersionCode(activity.getApplicationContext()) < activity.newVersion) {
                    activity.upgradeDialog.show();
                } else {
                    // The stored skip version is reset to 0 when the installed code is already at
                    // or above the server's, so a later release prompts again.
                    KMUserApp.prefs.putInt("version", 0);
                    activity.showToastRes(R.string.no_update_ver);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
