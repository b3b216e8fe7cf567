/*
 * Handles login. When onCreate finds a stored token it skips the form: it fetches keys if IS_KEY
 * is false, starts or resumes push work, and moves on to NumLockActivity or SKActivity. Otherwise
 * it shows the form, clears the key and PIN state, pre-fills the phone number and loads an image
 * code from verifyCodeUrl, keyed by the device id. Logging in takes two requests. bt_get_captcha
 * sends the phone number and image code with waitingCaptcha set, and bt_login or the Done key
 * sends the phone number and the code typed in captchaInput with waitingCaptcha cleared. onResult
 * and onErrorCode use that flag to tell which request answered.
 */
package com.landavan.km.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.baidu.android.pushservice.PushManager;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.PrefsStore;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.net.ApkDownloader;
import com.landavan.km.user.service.PushHelper;
import com.landavan.km.user.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends UpgradeActivity implements
		CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, ApiCallback {
	private EditText verifyCodeInput, phoneInput, captchaInput;
	private TelephonyManager telephonyManager;
	private String phone, verifyCode, captcha, captchaId;
	private ApiClient apiClient;
	Button getCaptchaButton;
	ImageView verifyImage;
	private PrefsStore prefs;
	/**
	 * Set back to 120 each time a code is requested. countdownHandler is given this activity and
	 * receives message 100.
	 */
	int countdown = 120;
	/**
	 * true from a code request until login clears it. It chooses the branch in onResult and
	 * onErrorCode.
	 */
	private boolean waitingCaptcha = false;
	LoginHandler countdownHandler = new LoginHandler(this);
	private TextView agreementText;
	/**
	 * agreed starts true, so the checkbox starts checked. login refuses to proceed while it is
	 * false.
	 */
	boolean agreed = true, agreedOnce = false;
	private CheckBox agreeCheckBox;
	public ClickableSpan agreementSpan = new AgreementSpan(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PrefsStore.getInstance(LoginActivity.this);
		String token = prefs.getStringOr(ParamKeys.accessToken, null);
		if (!TextUtils.isEmpty(token)) {
			KMUserApp.token = token;

			// IS_KEY false means keys have not been fetched, so they are requested again.
			boolean isKey = prefs.getBoolean("IS_KEY", false);
			if (!isKey) {
				KMUserApp.sendRegistration(getApplicationContext());

			}
			if (!PushHelper.isBound(getApplicationContext())) {
				PushManager.startWork(getApplicationContext(),
						0,
						PushHelper.getMetaData(this, "api_key"));
			} else {
				PushManager.resumeWork(getApplicationContext());
			}

			Intent intent = new Intent(this, NumLockActivity.class);
			// With a PIN set, NumLockActivity gets type 0 when no numkey is stored and type 1 when
			// one is. Without a PIN the user goes straight to SKActivity.
			if (prefs.getBoolean(ParamKeys.isSetPwd, false)) {
				String numkey = prefs.getStringOr(ParamKeys.numkey, null);
				if (TextUtils.isEmpty(numkey)) {
					intent.putExtra(ParamKeys.type, 0);
				} else {
					intent.putExtra(ParamKeys.type, 1);
				}
			}
			else {
				intent = new Intent(LoginActivity.this, SKActivity.class);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			finish();
			// Returning here skips setContentView, so none of the form fields are set up on this
			// path.
			return;
		}

		setContentView(R.layout.activity_login);

		// Closes every tracked screen, for example when the user arrives here from a token error.
		KMUserApp.finishAllActivities();
		checkUpdate(this, false);
		KMUserApp.needsLogin = true;
		// A new login starts with no fetched keys, no PIN flag and no stored numkey.
		prefs.putBoolean("IS_KEY", false);
		prefs.putBoolean(ParamKeys.isSetPwd, false);
		prefs.putString(ParamKeys.numkey, null);
		apiClient = new ApiClient(this, this);

		captchaId = AppUtils.getDeviceId(this);
		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		phone = telephonyManager.getLine1Number();
		if (!TextUtils.isEmpty(phone)) {
			if (phone.length() > 11) {
				// Keeps the last 11 characters, so a number with a "+86" prefix (14 characters)
				// becomes its final 11 digits.
				phone = phone.substring(phone.length() - 11, phone.length());
			}
		}
		verifyImage = (ImageView) findViewById(R.id.iv_verifyCode);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		verifyCodeInput = (EditText) findViewById(R.id.et_verifyCode);
		captchaInput = (EditText) findViewById(R.id.et_captcha);

		captchaInput.setOnEditorActionListener(this);
		// A number from the SIM wins over the one saved from the last login. When either is found,
		// focus moves on to the code field.
		if (phone == null || phone.equals("")) {
			phone = prefs.getStringOr(ParamKeys.phoneNum, null);
			if (phone != null) {
				phoneInput.setText(phone);
				phoneInput.clearFocus();
				captchaInput.requestFocus();
			}
		} else {
			phoneInput.setText(phone);
			phoneInput.clearFocus();
			captchaInput.requestFocus();
		}
		getCaptchaButton = (Button) findViewById(R.id.bt_get_captcha);

		agreementText = (TextView) findViewById(R.id.tv_user_agreement);
		SpannableString ss = new SpannableString("同意并遵守<<星禾用户服务协议>>");
		// The span covers characters 7 to 14, the text between the double angle brackets.
		// LinkMovementMethod makes that span clickable.
		ss.setSpan(agreementSpan, 7, 15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		agreementText.setText(ss);
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());

		agreeCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		agreeCheckBox.setChecked(agreed);
		agreeCheckBox.setOnCheckedChangeListener(LoginActivity.this);

		refreshCaptcha();

	}

	/**
	 * Checks agreement, then the phone format, then a non-empty code, and only then sends the
	 * login request.
	 */
	private void login() {
		if (!agreed) {
			showToast("请同意并遵守用户协议");
		} else {
			phone = phoneInput.getText().toString();
			if (phone == null || !AppUtils.isPhoneNumber(phone)) {
				showToastRes(R.string.phone_error);
				phoneInput.clearFocus();
				phoneInput.requestFocus();
			} else {
				captcha = captchaInput.getText().toString();
				if (TextUtils.isEmpty(captcha)) {
					showToastRes(R.string.pls_input_captcha);
					captchaInput.clearFocus();
					captchaInput.requestFocus();
				} else {
					// Cleared before sending, so the reply is handled by the login branch of
					// onResult.
					waitingCaptcha = false;

					RequestParams params = new RequestParams();
					params.put(ParamKeys.phoneNum, phone);
					params.put(ParamKeys.captcha, captcha);
					apiClient.login(params);
					AppUtils.hideSoftInput(this);
				}
			}
		}

	}

	private void resetCountdown() {

		// Removes pending countdown messages before re-enabling the button and restoring its
		// label.
		countdownHandler.removeMessages(100);
		getCaptchaButton.setEnabled(true);
		getCaptchaButton.setText(R.string.get_captcha);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AppUtils.hideSoftInput(this);
		return super.onTouchEvent(event);
	}

	protected void refreshCaptcha() {
		ApkDownloader.download(LoginActivity.this, ApkDownloader.verifyCodeUrl
				+ "?id=" + captchaId, new CaptchaResponseHandler(
				LoginActivity.this));

	}

	@Override
	public void onErrorCode(int code) {
		// While a code request is outstanding, a failed request re-enables the button and drops
		// countdown messages.
		if (waitingCaptcha) {
			resetCountdown();

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		agreed = isChecked;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			login();
			break;
		}
		// Returning false leaves the editor's default handling of the action in place.
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_verifyCode:
			refreshCaptcha();
			break;
		case R.id.bt_get_captcha:
			countdown = 120;
			phone = phoneInput.getText().toString();
			// A non-empty phone number must pass isPhoneNumber. An empty one gets the "enter
			// phone" message instead.
			if (phone == null || !phone.equals("")) {
				if (!AppUtils.isPhoneNumber(phone)) {
					showToastRes(R.string.phone_error);
					phoneInput.requestFocus();
					break;
				}
			} else {
				showToastRes(R.string.pls_input_phone);
				phoneInput.requestFocus();
				break;
			}
			verifyCode = verifyCodeInput.getText().toString();
			// The image code must have at least 4 characters before a request is sent.
			if (verifyCode.length() < 4) {
				showToastRes(R.string.verify_code_error);
				verifyCodeInput.requestFocus();
				break;
			}
			// Set before the request goes out. The button stays disabled until onResult or
			// onErrorCode re-enables it.
			waitingCaptcha = true;
			RequestParams params = new RequestParams();
			params.put(ParamKeys.phoneNum, phone);
			params.put("VerifyCode", verifyCode);
			params.put("id", captchaId);
			apiClient.requestCaptcha(params);
			// Disabled after the request goes out, so repeated taps cannot send another request
			// while one is pending.
			getCaptchaButton.setEnabled(false);

			break;
		case R.id.bt_login:
			login();
		}
	}

	@Override
	public void onResult(boolean success, String result) {
		if (waitingCaptcha) {
			if (success) {
				// A delay of 0 starts the countdown at once. The phone number is stored so the
				// form can pre-fill it next time.
				countdownHandler.sendEmptyMessageDelayed(100, 0);
				prefs.putString(ParamKeys.phoneNum, phone);
				captchaInput.clearFocus();
				captchaInput.requestFocus();
				showToast("验证码发送成功");
			} else {
				showToast(result);
				// After a failed request, the typed image code is cleared, a new image is fetched
				// and the button is restored.
				verifyCodeInput.setText("");
				verifyCodeInput.requestFocus();
				refreshCaptcha();
				countdownHandler.removeMessages(100);
				getCaptchaButton.setEnabled(true);
				getCaptchaButton.setText(R.string.get_captcha);
			}

		} else {
			if (success) {
				try {
					prefs.putString(ParamKeys.phoneNum, phone);
					JSONObject jsonObject = new JSONObject(result);
					// optString with a null fallback stores null for any field the reply lacks.
					KMUserApp.token = jsonObject.optString(
							ParamKeys.accessToken, null);
					prefs.putString(ParamKeys.accessToken, KMUserApp.token);
					String userId = jsonObject.optString(ParamKeys.userId, null);
					prefs.putString(ParamKeys.userId, userId);
					String imUserName = jsonObject.optString(
							ParamKeys.imUserName, null);
					prefs.putString(ParamKeys.imUserName, imUserName);
					PushManager.startWork(getApplicationContext(),
							0,
							PushHelper.getMetaData(this, "api_key"));
					// Keys are fetched right after login.
					KMUserApp.sendRegistration(getApplication());

					Intent intent = new Intent(this, NumLockActivity.class);
					// Unlike onCreate, this always passes type 1 when the PIN flag is set and does
					// not look at numkey.
					if (prefs.getBoolean(ParamKeys.isSetPwd, false)) {
						intent.putExtra(ParamKeys.type, 1);
					}
					else {
						intent = new Intent(LoginActivity.this, SKActivity.class);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.left1, R.anim.right1);
					finish();
				} catch (JSONException e) {
					// A reply that is not valid JSON is only printed, and the user stays on this
					// screen.
					e.printStackTrace();
				}
			} else {
				showToast(result);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending countdown messages are removed so none are handled after the screen is
		// destroyed.
		countdownHandler.removeMessages(100);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

}
