/*
 * Shows device and client version details on an about screen, and lets the user open the agreement
 * page or check for an app upgrade. A check goes through checkVersion, which first builds the
 * upgrade prompt and the download progress dialog, then sends a version request whose reply goes
 * to VersionCheckCallback. The listener classes and ApkDownloadHandler are all given this
 * activity, so they work with its dialog, file and version fields. While a check runs, checkDialog
 * is shown; onKey, when it gets the back key, cancels pending requests and dismisses the dialog it
 * was called for.
 */
package com.landavan.km.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.landavan.jni.NativeAction;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.util.AppUtils;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

public class AboutActivity extends UpgradeActivity implements DialogInterface.OnKeyListener {

	private TextView infoText;
	private TextView versionText;
	private TextView companyText;
	String upgradeUrl;
	private ApiClient updateChecker;
	AlertDialog upgradeDialog;
	File apkFile2;
	ProgressDialog downloadDialog;
	Dialog checkDialog;
	
	/**
	 * 下载升级包时接受的文件类型
	 */
    static String[] apkMimeTypes = new String[]{"application/vnd.android.package-archive", "application/octet-stream"};

    
    boolean downloading = false;
    
    int isMust;
    int newVersion;
    
    /**
     * Created together with the activity and limited to the MIME types in apkMimeTypes, so a
     * response with any other content type is not accepted as the package.
     */
    BinaryHttpResponseHandler downloadTask = new ApkDownloadHandler(this, apkMimeTypes);
    
    /**
     * The maximum of 100 makes the progress a percentage. The dialog cannot be cancelled, so the
     * positive button handled by DownloadConfirmListener is its only way out. It is built here but
     * not shown.
     */
    private void prepareDownloadDialog(Context context) {
    	downloadDialog = new ProgressDialog(context);
    	downloadDialog.setIcon(android.R.drawable.ic_dialog_info);
    	downloadDialog.setTitle(R.string.in_upgrade);
    	downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	downloadDialog.setMax(100);
    	downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.exit),
    			new DownloadConfirmListener(this, context));
    	downloadDialog.setCancelable(false);
    }

	/**
	 * Both dialogs are built before the request is sent, so they already exist when a reply
	 * reaches VersionCheckCallback. Each call replaces the dialogs and the client from any earlier
	 * check.
	 */
	public void checkVersion(Context context) {
		createUpdateDialog(context);
		prepareDownloadDialog(context);
		updateChecker = new ApiClient(context, new VersionCheckCallback(this));
		RequestParams params = new RequestParams();
		params.put("app_type", 0);
		params.put("device_type", 1);
		updateChecker.checkVersion(params);
	}
	
    @Override
    protected void createUpdateDialog(Context context) {
    	// Resolves where the downloaded package is stored before the prompt is built, so the
    	// button listeners can use apkFile2.
    	apkFile2 = AppUtils.getApkFile(context);
    	
    	upgradeDialog = new AlertDialog.Builder(context)
    		.setIcon(android.R.drawable.ic_dialog_info)
    		.setTitle(R.string.update_hint)
    		.setCancelable(false)
    		.setPositiveButton(R.string.update, new DownloadDialogListener(this, context))
    		.setNegativeButton(R.string.no_update, new SkipUpdateListener(this))
    		.create();
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_xy:
			startActivity(new Intent(this, WebAppActivity.class));
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.bt_check:
			
			checkVersion(AboutActivity.this);
			// checkDialog is created once in onCreate and is only reused here.
			checkDialog.show();
			
			
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		infoText = (TextView) findViewById(R.id.tv_info);
		// Builds a line such as device release, then the version name, a hyphen and the native
		// core version, for example "1.2-3". Debug builds get "_T" appended, giving "1.2-3_T".
		StringBuilder builder = new StringBuilder().append("设备:" + Build.VERSION.RELEASE).
				append("  客户端版本:" + AppUtils.getVersionName(this) + "-" + NativeAction.CoreVersion() + (KMUserApp.debug ? "_T" : ""));
		infoText.setText(builder);
		
		versionText = (TextView) findViewById(R.id.tv_version);
        Drawable mDrawable = getResources().getDrawable(R.drawable.aa);  
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());  
        SpannableString sp = new SpannableString("Copyright   2014-2015 cardshop.example");  
        ImageSpan span = new ImageSpan(mDrawable, ImageSpan.ALIGN_BASELINE);  
        sp.setSpan(span, 10, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        versionText.setText(sp);
        
        companyText = (TextView) findViewById(R.id.tv_company);
        companyText.setText("示例科技有限公司版权所有");
        
        // This activity is passed in both as the context and as the second argument, which matches
        // the OnKeyListener this class implements.
        checkDialog = KMUserApp.createProgressDialog(AboutActivity.this, AboutActivity.this);
        
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false; 
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			updateChecker.cancelRequests(this);
			dialog.dismiss();

			result = true;
		}
		return result;
	}


	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
}
