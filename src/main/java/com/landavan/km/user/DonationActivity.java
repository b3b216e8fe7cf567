/*
 * Lets the user give part of a shop card balance to another phone number. As in the return screen,
 * a transferring flag sends each reply in onResult to the right branch. loadBalance runs from
 * onCreate with the flag false and fills the balance field. submitDonation checks the amount and
 * phone, sets the flag to true and sends the donation. A successful donation sends message 100 to
 * the app handler, broadcasts the new amount with the
 * "com.landavan.km.client.action_update_amount" action and closes the screen. The phone field can
 * also be filled from a contact chosen through onActivityResult.
 */
package com.landavan.km.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.util.AppUtils;
import com.landavan.km.user.bean.ParamKeys;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DonationActivity extends UpgradeActivity implements TextView.OnEditorActionListener, ApiCallback {

	private String shopId;
	private EditText amountView;
	private EditText phoneInput;
	private ApiClient requestClient;
	EditText giveMoneyInput;
	/**
	 * Filled from "zs" in the balance reply but only logged.
	 */
	private double presentAmount;
	/**
	 * Stays 0 until the balance reply arrives, so a donation submitted before then fails the
	 * balance check.
	 */
	private double balance;
	private String giveAmount;
	private String phone;
	boolean transferring = false;
	
	private void loadBalance() {
		transferring = false;
		RequestParams params = new RequestParams();
		params.put(ParamKeys.accessToken, KMUserApp.token);
		params.put(ParamKeys.shopId, shopId);
		params.put("is_chain", isChain);
		requestClient.getCardBalance(params);
	}
	private void submitDonation() {
		giveAmount = giveMoneyInput.getText().toString().trim();
		// The balance check runs before the empty check. With balance 50 and input "60", 50 - 60 <
		// 0 gives the insufficient-balance toast. With balance 50 and empty input, this check
		// passes and the next one asks for an amount. With balance 0, any input gets the
		// insufficient-balance toast.
		if(balance <= 0 || (!TextUtils.isEmpty(giveAmount) && (balance-Double.parseDouble(giveAmount)<0))) {
			showToast("余额不足");
			giveMoneyInput.clearFocus();
			giveMoneyInput.requestFocus();
			return;
		}
		if(TextUtils.isEmpty(giveAmount)) {
			showToastRes(R.string.pls_input_money);
			giveMoneyInput.requestFocus();
			return;
		}
		// The amount must be greater than zero; "0" or "-5" is rejected here even though it passed
		// the balance comparison.
		double amount = Double.parseDouble(giveAmount);
		if(amount <= 0) {
			showToast("金额必须大于0");
			giveMoneyInput.requestFocus();
			return;
		}
		
		phone = phoneInput.getText().toString();
		if(phone == null || !AppUtils.isPhoneNumber(phone)) {
			showToastRes(R.string.phone_error);
			phoneInput.requestFocus();
		} else if(phone.equals(KMUserApp.prefs.getStringOr(ParamKeys.phoneNum, ""))){
			showToast("不能转赠给自己");
			phoneInput.requestFocus();
		} else {
			AppUtils.hideSoftInput(this);
			transferring = true;
			RequestParams params = new RequestParams();
			params.put(ParamKeys.accessToken, KMUserApp.token);
			params.put(ParamKeys.shopId, shopId);
			params.put(ParamKeys.phoneNum, phone);
			// The amount is sent as the trimmed text the user typed, not as the parsed double.
			params.put(ParamKeys.amount, giveAmount);
			params.put("is_chain", isChain);
			requestClient.donate(params);
		}
		
	}
	@Override
	public void onErrorCode(int resCode) {
	}

	@Override
	public void onResult(boolean success, String response) {
		try {
			if(!transferring) {
				if(success) {
					JSONObject json = new JSONObject(response);
					// optDouble yields NaN when a key is missing, and a NaN balance makes both
					// balance comparisons false.
					balance = json.optDouble("cz");
					presentAmount = json.optDouble("zs");
					KMUserApp.logMessage("amount= "+balance+" --- prsent" +presentAmount);
					amountView.setText(balance+"");
				} else {
					showToast(response);
				}
			} else {
				if(success) {
					KMUserApp.getHandler().sendEmptyMessage(100);
					JSONObject json = new JSONObject(response);
					double amount = json.optDouble("amount");
					// The reply's "amount" replaces the balance, and the same value is put in the
					// broadcast extra and the toast.
					balance = amount; 
					Intent intent = new Intent("com.landavan.km.client.action_update_amount");
					intent.putExtra("amount", amount);
					sendBroadcast(intent);
					showToast("赠送成功，赠送金额为:"+amount+"元");
					finish();
					overridePendingTransition(R.anim.left, R.anim.right);
				} else {
					showToast(response);
					if(response.contains(getText(R.string.login_error)) || response.contains(getText(R.string.token_error))) {
						KMUserApp.prefs.putString(ParamKeys.accessToken, null);
						startActivity(new Intent(this, LoginActivity.class));
						overridePendingTransition(R.anim.left, R.anim.right);
						finish();
					}
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any successful result is treated as a picked
		// contact. A cancelled pick does nothing.
		if (Activity.RESULT_OK == resultCode) {
			Uri contactData = data.getData();
			Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
			// Each row overwrites the field, so when several rows come back the last one's number
			// stays.
			while (cursor.moveToNext()) {
				String num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));// 取出电话号码
				num = num.trim();
				// Spaces and hyphens are removed, then only the last 11 characters are kept.
				// Example: "+86 123-4567-8901" becomes "+8612345678901" (14 characters), and the
				// last 11 give "12345678901".
				num = num.replace(" ", "");
				num = num.replace("-", "");
				if(num.length() > 11) {
					num = num.substring(num.length()-11, num.length());
					phoneInput.setText(num);
				} else {
					phoneInput.setText(num);
				}	
				// Moves the cursor to the end of the inserted number.
				phoneInput.setSelection(phoneInput.length());
			}
			cursor.close();
		} else {
			return;
		}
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
		case R.id.bt_ok:
			submitDonation();
			break;
		case R.id.iv_tx:
			// Picks from contacts that have phone numbers; the reply comes back in
			// onActivityResult with request code 1.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation);
		
		isChain = getIntent().getIntExtra("is_chain", 0);
		
		shopId = KMUserApp.shopId;
		requestClient = new ApiClient(this, this);
		amountView = (EditText) findViewById(R.id.et_money);
		
		phoneInput = (EditText) findViewById(R.id.et_phone);
		giveMoneyInput = (EditText) findViewById(R.id.et_give_money);
		giveMoneyInput.addTextChangedListener(new AmountTextWatcher(this));
		giveMoneyInput.setOnEditorActionListener(this);
		loadBalance();
	}
	
	@Override
	protected void onDestroy() {
		// Hides the keyboard before the window is torn down.
		AppUtils.hideSoftInput(this);
		super.onDestroy();
		KMUserApp.removeActivity(this);
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		// The keyboard's Done action submits the same way the confirm button does.
		case EditorInfo.IME_ACTION_DONE:
			submitDonation();
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the keyboard's default handling still
		// runs.
		return false;
	}
	@Override
	protected void onStop() {
		super.onStop();
		KMUserApp.addActivity(this);
	}
	
	/**
	 * Set in onCreate from the "is_chain" extra, defaulting to 0, and sent with both the balance
	 * and donation requests.
	 */
	private int isChain = 0;
}
