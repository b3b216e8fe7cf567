/*
 * Receives a downloaded update package for an UpgradeActivity screen: it reports progress to that
 * screen's dialog, writes the bytes to the screen's file and then opens the system installer on
 * it. An AboutActivity uses its own dialog and file, and gets no dialog updates while its
 * downloading flag is set; any other screen uses progressDialog and apkFile. A write error is sent
 * on to onFailure, so both outcomes dismiss the dialog the same way.
 */
package com.landavan.km.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;

/**
 * Update package download of UpgradeActivity (progressDialog, apkFile) or AboutActivity
 * (downloadDialog, apkFile2; no dialog while it downloads in the background): shows the progress,
 * saves the package and opens the installer.
 */
class ApkDownloadHandler extends BinaryHttpResponseHandler {

	private final UpgradeActivity activity;

	ApkDownloadHandler(Activity activity, String[] mimeTypes) {
		super(mimeTypes);
		// The cast throws ClassCastException for any activity that is not an UpgradeActivity, so
		// only such screens can own this handler.
		this.activity = (UpgradeActivity) activity;
	}

	/** The dialog to update, or null for a background download. */
	private ProgressDialog dialog() {
		if (activity instanceof AboutActivity) {
			AboutActivity about = (AboutActivity) activity;
			return about.downloading ? null : about.downloadDialog;
		}
		return activity.progressDialog;
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		ProgressDialog dialog = dialog();
		// A totalSize of 0 or less means the length is unknown, and then the dialog is left as it
		// is. For example, 512 of 2048 bytes gives 25; Math.min keeps the value at 100 or below.
		if (dialog != null && totalSize > 0)
			dialog.setProgress((int) Math.min(100, bytesWritten * 100 / totalSize));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] body) {
		File file = activity instanceof AboutActivity ? ((AboutActivity) activity).apkFile2
				: activity.apkFile;
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(body);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write takes the failure path, which dismisses the dialog and shows the
			// toast, and the installer is never opened on a partial file.
			onFailure(statusCode, headers, body, e);
			return;
		}
		ProgressDialog dialog = dialog();
		if (dialog != null)
			dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// The installer is started in a task of its own rather than on top of this screen's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
		ProgressDialog dialog = dialog();
		if (dialog != null)
			dialog.dismiss();
		activity.showToast("下载失败");
	}
}
