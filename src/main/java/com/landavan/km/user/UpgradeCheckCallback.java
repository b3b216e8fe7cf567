/*
 * Handles the server's version reply for UpgradeActivity. It records the latest version and skips
 * a version the user already declined unless the check is forced; otherwise it either shows the
 * update prompt or reports that no update is needed. Failed requests and error codes are ignored.
 */
package com.landavan.km.user;

import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class UpgradeCheckCallback implements ApiCallback {

    final UpgradeActivity activity;
    private final boolean forceCheck;

    UpgradeCheckCallback(UpgradeActivity upgradeActivity, boolean forceCheck) {
        activity = upgradeActivity;
        this.forceCheck = forceCheck;
    }

    @Override
    public void onErrorCode(int statusCode) {
    }

    @Override
    public void onResult(boolean success, String response) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                activity.latestVersion = jsonObject.optInt("Version");
                // For example, a stored version of 13 and a reply of 13 do nothing unless forced,
                // while a reply of 14 against installed code 13 shows the prompt.
                if (KMUserApp.prefs.getInt("version", 0) != activity.latestVersion || forceCheck) {
                    activity.apkUrl = jsonObject.optString("Url");
                    activity.mustUpdate = jsonObject.optInt("IsMust");
                    if (AppUtils.getVersionCode(activity.getApplicationContext()) < activity.latestVersion) {
                        activity.updateDialog.show();
                    } else {
                        KMUserApp.prefs.putInt("version", 0);
                        if (forceCheck)
                            activity.showToastRes(R.string.no_update_ver);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
