/*
 * Lets the user submit a referrer's mobile number for the current shop, typed in or picked from
 * contacts. initViews decides from the app-wide shop info whether the field is editable. Once a
 * reward is recorded or a referrer exists, the number is shown read-only with no submit button. A
 * successful submit locks the field and posts message 100 to the app handler. A login or token
 * error sends the user back to the login screen.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.util.AppUtils;
import com.landavan.km.user.bean.ParamKeys;

public class TJActivity extends UpgradeActivity implements ApiCallback {

	private ImageView contactsView;
	private TextView statusView;
	private EditText phoneEdit;
	private Button confirmButton;
	private ApiClient requester;

	private String shopId;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_tx:
			// Picks a contact phone entry; the result arrives in onActivityResult under request
			// code 1.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.bt_ok:
			submitPhone();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		statusView = (TextView) findViewById(R.id.tv_yjl);
		phoneEdit = (EditText) findViewById(R.id.et_tj);
		confirmButton = (Button) findViewById(R.id.bt_ok);
		contactsView = (ImageView) findViewById(R.id.iv_tx);
		if (KMUserApp.shopInfo != null) {
			// A reward value of 1 shows the referrer with the status label and hides every input
			// control.
			if (KMUserApp.shopInfo.getIsRecommendReward() == 1) {
				confirmButton.setVisibility(View.GONE);
				contactsView.setVisibility(View.GONE);
				phoneEdit.setText(KMUserApp.shopInfo.getReferrer());
				statusView.setVisibility(View.VISIBLE);
				phoneEdit.setEnabled(false);
			} else {
				statusView.setVisibility(View.GONE);
				// With no referrer yet, the field stays editable and both the contact picker and
				// the submit button appear.
				if (TextUtils.isEmpty(KMUserApp.shopInfo.getReferrer())) {
					phoneEdit.setText(KMUserApp.shopInfo.getReferrer());
					phoneEdit.setEnabled(true);
					confirmButton.setVisibility(View.VISIBLE);
					contactsView.setVisibility(View.VISIBLE);
				} else {
					confirmButton.setVisibility(View.GONE);
					phoneEdit.setText(KMUserApp.shopInfo.getReferrer());
					phoneEdit.setEnabled(false);
					contactsView.setVisibility(View.GONE);
				}
			}
		}
		// The editor action listener is set in every branch, including the read-only ones.
		phoneEdit.setOnEditorActionListener(new TJEditorActionListener(this));
	}

	final void submitPhone() {
		String phone = phoneEdit.getText().toString();
		// An invalid number stops here with a notice and puts focus back on the field; the format
		// rule lives in AppUtils.isPhoneNumber.
		if (!AppUtils.isPhoneNumber(phone)) {
			showToastRes(R.string.phone_error);
			phoneEdit.requestFocus();
			return;
		} else if (KMUserApp.shopInfo != null) {
			AppUtils.hideSoftInput(this);
			RequestParams params = new RequestParams();
			params.put(ParamKeys.accessToken, KMUserApp.token);
			params.put(ParamKeys.shopId, shopId);
			params.put("is_chain", KMUserApp.shopInfo.getChainType());
			params.put("mobile", phone);
			requester.submit(params);
		}
	}

	@Override
	public void onErrorCode(int errorCode) {

	}

	@Override
	public void onResult(boolean success, String response) {
		if (success) {
			showToast("设置成功");
			// Locking the field and hiding the button stops a second submission from this screen.
			phoneEdit.setEnabled(false);
			confirmButton.setVisibility(View.GONE);
			KMUserApp.getHandler().sendEmptyMessage(100);
		} else {
			showToast(response);
			if (response.contains(getText(R.string.login_error))
					|| response.contains(getText(R.string.token_error))) {
				KMUserApp.prefs.putString(ParamKeys.accessToken, null);
				startActivity(new Intent(TJActivity.this, LoginActivity.class));
				overridePendingTransition(R.anim.left, R.anim.right);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick is handled; the request code is not checked, and only code 1 is
		// started here.
		if (RESULT_OK == resultCode) {
			// 取得这个联系人的URI
			Uri contactLookupUri = data.getData();
			String phone = null;
			// 查询这个联系人的手机号，返回的是一个Cursor
			Cursor cursor = this.getContentResolver().query(contactLookupUri,
					null, null, null, null);
			// Each row overwrites the field, so the last number read is the one that is shown.
			while (cursor.moveToNext()) {
				phone = cursor.getString(cursor
						.getColumnIndex(CommonDataKinds.Phone.NUMBER));
				phone = phone.trim();
				phone = phone.replace(" ", "");
				phone = phone.replace("-", "");
				// Keeps the last 11 characters after stripping spaces and dashes, which drops a
				// leading country code. For example, "+86 123-4567-8901" becomes "+8612345678901"
				// (14 characters) and then "12345678901".
				if (phone.length() > 11) {
					phone = phone.substring(phone.length() - 11,
							phone.length());
				}
				phoneEdit.setText(phone);
				Editable etext = phoneEdit.getText();
				// Moves the cursor to the end of the inserted number.
				phoneEdit.setSelection(etext.length());
			}
			cursor.close();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tj);
		// shopId is captured once from the app-wide value when the screen is created.
		shopId = KMUserApp.shopId;
		requester = new ApiClient(this, this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KMUserApp.removeActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Registers this activity with KMUserApp when it stops; onDestroy removes it again.
		KMUserApp.addActivity(this);
	}
}
