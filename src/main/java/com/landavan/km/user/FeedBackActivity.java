/*
 * Collects a feedback message and an optional email, checks them, and posts them with a device
 * summary through ApiClient.submitFeedback. onCreate builds the summary text, finds the inputs and
 * creates the ApiClient with this activity as its callback. The submit button calls submit, which
 * sends the request. onResult then either closes the screen, or, when the message holds a login or
 * token error, drops the stored token and moves to LoginActivity.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.landavan.jni.NativeAction;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.util.AppUtils;

/**
 * Implements ApiCallback so the ApiClient created in onCreate reports back through onResult and
 * onErrorCode.
 */
public class FeedBackActivity extends UpgradeActivity implements ApiCallback {

    private TextView deviceInfoView;
    private EditText opinionInput;
    private EditText emailInput;
    private ApiClient presenter;
    private String opinion;

    /**
     * Both checks run before any request is built; on either failure it shows a toast, focuses the
     * field at fault and returns without sending anything.
     */
    protected void submit() {
        opinion = opinionInput.getText().toString().trim();
        if (TextUtils.isEmpty(opinion)) {
            showToast("给点意见吧！");
            opinionInput.requestFocus();
            return;
        }
        String email = emailInput.getText().toString().trim();
        // Email is optional: an empty value skips the format check and is still sent as an empty
        // email parameter.
        if (!TextUtils.isEmpty(email) && !AppUtils.isEmail(email)) {
            showToast("邮箱格式不正确！");
            emailInput.requestFocus();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("Content", opinion);
        // SystemInfo reuses the text built in onCreate, so the server receives the same model, OS
        // and version line the user sees on screen.
        params.put("SystemInfo", deviceInfoView.getText());
        params.put("Version", AppUtils.getVersionName(this));
        params.put("email", email);
        presenter.submitFeedback(params);
    }

    /**
     * Error codes are ignored here; only onResult gives the user a response.
     */
    @Override
    public void onErrorCode(int ec) {
    }

    @Override
    public void onResult(boolean bSuc, String msg) {
        if (bSuc) {
            showToast("您的意见已提交，谢谢！");
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);
        } else {
            showToast(msg);
            // A failure whose message contains the login_error or token_error string clears the
            // saved access token and replaces this screen with LoginActivity; any other failure
            // only shows the message.
            if (msg.contains(getText(R.string.login_error)) || msg.contains(getText(R.string.token_error))) {
                // Token失效需要重新登陆
                KMUserApp.prefs.putString(ParamKeys.accessToken, null);
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.left, R.anim.right);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the soft keyboard is hidden and the left/right slide
        // animation replaces the default exit transition.
        super.onBackPressed();
        AppUtils.hideSoftInput(this);
        finish();
        overridePendingTransition(R.anim.left, R.anim.right);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        deviceInfoView = (TextView) findViewById(R.id.tv_device_info);
        // Builds one line of the form 型号:<model>  系统版本:<release>  客户端版本:<app version>-<core
        // version>, with two spaces between the parts.
        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append("型号:" + Build.MODEL);
        deviceInfo.append("  系统版本:" + Build.VERSION.RELEASE);
        deviceInfo.append("  客户端版本:" + AppUtils.getVersionName(this) + "-" + NativeAction.CoreVersion());
        deviceInfoView.setText(deviceInfo);
        opinionInput = (EditText) findViewById(R.id.et_opinion);
        emailInput = (EditText) findViewById(R.id.et_email);
        opinionInput.setOnEditorActionListener(new FeedBackEditorListener(this));
        // Created last in onCreate; both submit and onResult depend on it being set.
        presenter = new ApiClient(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
