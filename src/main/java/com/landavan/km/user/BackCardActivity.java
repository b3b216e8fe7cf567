/*
 * Loads the card balance for the current shop and lets the user return the card. The querying flag
 * tells onResult which of two requests it is answering. queryBalance runs from onCreate with
 * querying false and fills the amount field and the loss hint. submitBalanceQuery sets querying to
 * true and asks for the return, and its reply carries a serial number that is passed to
 * ConfigActivity under ParamKeys.data. Both requests take the shop id from KMUserApp.shopId and
 * the chain flag from the "is_chain" extra.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BackCardActivity extends UpgradeActivity implements ApiCallback {

	private String shopId;
	private EditText amountInput;
	private ApiClient requestClient;
	private TextView hintView;
	private String amountText;
	private double balance;
	private double giftAmount;
	/**
	 * The flag must be set before each request goes out, because a reply has no other marker
	 * saying which request it answers.
	 */
	boolean querying = false;
	int isChain = 0;
	
  
	private void queryBalance() {
		querying = false;
		RequestParams params = new RequestParams();
		params.put(ParamKeys.accessToken, KMUserApp.token);
		params.put(ParamKeys.shopId, shopId);
		params.put("is_chain", isChain);
		requestClient.getCardBalance(params);
	}

	private void submitBalanceQuery() {
		amountText = amountInput.getText().toString();
		// Only checks that the field is not empty; its text is not sent, and the return request
		// uses just the token, shop and chain flag.
		if(TextUtils.isEmpty(amountText)) {
			showToast("查询余额失败，请稍后再试！");
		} else {
			querying = true;
			RequestParams params = new RequestParams();
			params.put(ParamKeys.accessToken, KMUserApp.token);
			params.put(ParamKeys.shopId, shopId);
			params.put("is_chain", isChain);
			requestClient.returnCard(params);
		}
	}
	
	@Override
	public void onErrorCode(int resCode) {
	}

	@Override
	public void onResult(boolean success, String response) {
		try {
			if(!querying) {
				if(success) {
					JSONObject json = new JSONObject(response);
					// optDouble returns NaN for a missing key, so a reply without "cz" or "zs"
					// shows "NaN".
					balance = json.optDouble("cz");
					giftAmount = json.optDouble("zs");
					int point = json.optInt("Point");
					amountInput.setText(balance+"");
					// The leading "(" and four characters make a 5-character prefix, so the gift
					// amount starts at index 5, and the 5-character ",损失积分" comes right after it.
					String content = "(损失金额"+giftAmount+",损失积分"+point+")。";
					
					
					SpannableString sp = new SpannableString( content );                                                                           
					sp.setSpan( new ForegroundColorSpan( getResources().getColor( R.color.yellow) ), 5, String.valueOf(giftAmount).length()+5, 
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
					// Example: giftAmount 12.5 prints as "12.5" (length 4), so the first span
					// covers 5..9. The points then start at 5+4+5 = 14, and 30 points cover
					// 14..16.
					sp.setSpan( new ForegroundColorSpan( getResources().getColor( R.color.yellow) ), 5+String.valueOf(giftAmount).length()+5, 5+String.valueOf(giftAmount).length()+5+String.valueOf(point).length(), 
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
					// Appends to whatever text the hint view already holds, so a second balance
					// reply would add a second copy.
					hintView.append(sp);
					
				} else {
					showToast(response);
				}
			} else {
				if(success) {
					JSONObject json = new JSONObject(response);
					String serialnum = json.optString("serialnum");
					KMUserApp.logMessage("serialnum= " + serialnum);
					Intent intent = new Intent(this, ConfigActivity.class);
					// The serial number from the return reply is what ConfigActivity sends and
					// then confirms.
					intent.putExtra(ParamKeys.data, serialnum);
					startActivity(intent);
					overridePendingTransition(R.anim.left1, R.anim.right1);
					finish();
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
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_ok:
			submitBalanceQuery();
			break;
		case R.id.iv_back:
			// Finishes directly without calling super.onBackPressed, unlike the system back key,
			// but plays the same exit animation.
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_card);
		
		isChain = getIntent().getIntExtra("is_chain", 0);
		
		shopId = KMUserApp.shopId;
		requestClient = new ApiClient(this, this);
		amountInput = (EditText) findViewById(R.id.et_money);
		hintView = (TextView) findViewById(R.id.tv_hint);
		// Runs as soon as the layout is ready, so the balance and hint are requested before any
		// user action.
		queryBalance();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		KMUserApp.removeActivity(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		KMUserApp.addActivity(this);
	}
}
