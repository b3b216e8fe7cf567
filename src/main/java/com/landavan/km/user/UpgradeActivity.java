/*
 * Base activity carrying the app-update flow. checkUpdate builds the update prompt and a progress
 * dialog, then asks the server for the latest version; UpgradeCheckCallback fills the version
 * fields and may show the prompt. Accepting runs StartUpgradeListener, which downloads the APK and
 * shows progress, and declining runs LaterUpgradeListener. Both dialogs are created before the
 * request because the callback shows updateDialog directly.
 */
package com.landavan.km.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.util.AppUtils;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

public class UpgradeActivity extends Activity {

    /**
     * MIME types handed to ApkDownloadHandler for the download response.
     */
    static String[] mimeTypes = {"application/vnd.android.package-archive", "application/octet-stream"};
    String apkUrl;
    File apkFile;
    AlertDialog updateDialog;
    int latestVersion;
    /**
     * Set from the server's IsMust field; a value of 1 makes declining the update end the process.
     */
    int mustUpdate;
    ProgressDialog progressDialog;
    private Toast toast;
    private BroadcastReceiver finishReceiver = new FinishReceiver(this);
    BinaryHttpResponseHandler downloadHandler = new ApkDownloadHandler(this, mimeTypes);

    private void initProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIcon(android.R.drawable.ic_dialog_info);
        progressDialog.setTitle(R.string.in_upgrade);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Button -1 is the positive slot. With setCancelable(false) the back key cannot close the
        // dialog, so this exit button is the user's way out during a download.
        progressDialog.setButton(-1, context.getText(R.string.exit),
                (new ExitAppListener(this)));
        progressDialog.setCancelable(false);
    }

    public void checkUpdate(Context context, boolean forceCheck) {
        createUpdateDialog(context);
        initProgressDialog(context);
        ApiClient apiClient = new ApiClient(context, new UpgradeCheckCallback(this, forceCheck));
        RequestParams params = new RequestParams();
        params.put("app_type", 0);
        params.put("device_type", 1);
        apiClient.checkVersion(params);
    }

    public void showToast(String message) {
        // Cancelling the previous toast keeps only the newest message on screen.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToastRes(int resId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, resId, android.widget.Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void createUpdateDialog(Context context) {
        apkFile = AppUtils.getApkFile(context);
        updateDialog = (new AlertDialog.Builder(context))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.update_hint).setCancelable(false)
                .setPositiveButton(R.string.update, new StartUpgradeListener(this, context))
                .setNegativeButton(R.string.no_update, new LaterUpgradeListener(this)).create();
    }

    @Override
    public Resources getResources() {
        // Applies a default configuration on every call, so resources resolve with defaults such
        // as a font scale of 1 whatever the system setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The pair must stay matched, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(finishReceiver, new IntentFilter("com.landavan.km.client.action_finish"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
