/*
 * Runs a four-digit keypad screen. Digit buttons fill the four PasswordTextView boxes left to
 * right, the delete key clears the rightmost filled box and the clear key empties all of them. The
 * type extra chooses the prompt: 0 asks for a new password, while 1 and 3 ask for the existing
 * one. Type 1 also hides the back button and may start an update check. A NumLockKeypadListener is
 * attached to text changes of the fourth box only.
 */
package com.landavan.km.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.view.PasswordTextView;

public class NumLockActivity extends UpgradeActivity {

	PasswordTextView pwdBox1, pwdBox2, pwdBox3, pwdBox4;
	/**
	 * Read from the intent in onCreate, defaulting to 0. Values other than 0, 1 and 3 leave the
	 * prompt text as laid out.
	 */
	int type;
	TextView infoText;
	private ImageView backButton;
	String pwdText;
	int wrongCount = 0;
	StringBuffer input = new StringBuffer();

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		pwdBox1 = (PasswordTextView) findViewById(R.id.et_pwd1);
		pwdBox2 = (PasswordTextView) findViewById(R.id.et_pwd2);
		pwdBox3 = (PasswordTextView) findViewById(R.id.et_pwd3);
		pwdBox4 = (PasswordTextView) findViewById(R.id.et_pwd4);
		infoText = (TextView) findViewById(R.id.tv_info);
	}

	private void setListeners() {
		pwdBox4.setOnTextChangedListener(new NumLockKeypadListener(this));
	}

	// add a number to password field
	private void appendDigit(String digit) {
		// Each digit goes into the first empty box. Once all four are filled, further digits are
		// dropped.
		if (TextUtils.isEmpty(pwdBox1.getTextContent())) {
			pwdBox1.setTextContent(digit);
		} else if (TextUtils.isEmpty(pwdBox2.getTextContent())) {
			pwdBox2.setTextContent(digit);
		} else if (TextUtils.isEmpty(pwdBox3.getTextContent())) {
			pwdBox3.setTextContent(digit);
		} else if (TextUtils.isEmpty(pwdBox4.getTextContent())) {
			pwdBox4.setTextContent(digit);
		}
	}

	// delete last digit
	private void deleteDigit() {
		// Clears from the right, so the last digit entered is removed first. With all boxes empty
		// nothing changes.
		if (!TextUtils.isEmpty(pwdBox4.getTextContent())) {
			pwdBox4.setTextContent("");
		} else if (!TextUtils.isEmpty(pwdBox3.getTextContent())) {
			pwdBox3.setTextContent("");
		} else if (!TextUtils.isEmpty(pwdBox2.getTextContent())) {
			pwdBox2.setTextContent("");
		} else if (!TextUtils.isEmpty(pwdBox1.getTextContent())) {
			pwdBox1.setTextContent("");
		}
	}

	// empty all boxes
	final void clearInput() {
		pwdBox1.setTextContent("");
		pwdBox2.setTextContent("");
		pwdBox3.setTextContent("");
		pwdBox4.setTextContent("");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt1:
			appendDigit("1");
			break;
		case R.id.bt2:
			appendDigit("2");
			break;
		case R.id.bt3:
			appendDigit("3");
			break;
		case R.id.bt4:
			appendDigit("4");
			break;
		case R.id.bt5:
			appendDigit("5");
			break;
		case R.id.bt6:
			appendDigit("6");
			break;
		case R.id.bt7:
			appendDigit("7");
			break;
		case R.id.bt8:
			appendDigit("8");
			break;
		case R.id.bt9:
			appendDigit("9");
			break;
		case R.id.bt0:
			appendDigit("0");
			break;
		case R.id.btx:
			deleteDigit();
			break;
		case R.id.btc:
			clearInput();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_num_lock);
		initViews();
		setListeners();
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			infoText.setText("请设置密码");
		} else if (type == 1) {
			// The update check runs only when no password flag is stored and KMUserApp.needsLogin
			// is false.
			if (!KMUserApp.prefs.getBoolean(ParamKeys.isSetPwd, false) && !KMUserApp.needsLogin) {
				checkUpdate(this, false);
			}
			infoText.setText("请输入密码");
			// Hiding the button leaves the system back key, which still reaches onBackPressed.
			backButton.setVisibility(View.GONE);
		} else if (type == 3) {
			infoText.setText("请输入密码");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		KMUserApp.addActivity(this);
	}

}
