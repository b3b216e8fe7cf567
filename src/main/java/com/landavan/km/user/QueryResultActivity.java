/*
 * Looks up one transaction by the "key" extra and shows its outcome: the shop logo, a chain badge
 * and a sentence built from the time, shop name and amount. The default logo is shown until the
 * reply arrives. Type 1 is worded as a purchase with points earned, type 2 as a top-up with a
 * bonus amount. On failure it shows an error icon and "查询失败", or for a login or token error clears
 * the token and opens LoginActivity. Once a reply has supplied shopId, the record row or its arrow
 * opens RecordActivity for that shop with the same is_chain flag.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResultActivity extends UpgradeActivity implements ApiCallback {
	private ImageView logoView;
	
	private ImageView chainIcon;
	
	private ImageView resultIcon;
	
	private TextView resultText;
	
	private ApiClient queryRequest;
	
	/**
	 * Taken from the "key" extra and sent unchanged as the query parameter.
	 */
	String queryKey;
	
	private String shopId;
	
	private int isChain;
	
	Intent recordIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_result);
		queryKey=getIntent().getStringExtra("key");
		queryRequest=new ApiClient(this, this);
		
		logoView=(ImageView)this.findViewById(R.id.iv_sk_logo);
		chainIcon=(ImageView)this.findViewById(R.id.iv_chain);
		resultIcon=(ImageView)this.findViewById(R.id.iv_result);
		resultText=(TextView)this.findViewById(R.id.tv_result);
		
		ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.default_logo)), logoView, KMUserApp.displayOptions);
		
		requestQuery();
	}

	private void requestQuery(){
		RequestParams rp=new RequestParams();
		rp.put(ParamKeys.accessToken, KMUserApp.token);
		rp.put("key", queryKey);
		
		queryRequest.queryResult(rp);
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and rebuilds it with Chinese year/month/day markers,
	 * zero-padding month, day, hour and minute (month 3 -> 03, minute 5 -> 05) and dropping
	 * seconds; a string that fails to parse, such as an empty create_time, returns an empty string
	 * because parsing happens before anything is appended.
	 */
	private String formatDate(String date){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		StringBuffer sb=new StringBuffer();
		
		try {
			calendar.setTime(df.parse(date));
			sb.append(calendar.get(Calendar.YEAR)+"年");
			
			int month=calendar.get(Calendar.MONTH)+1;
			if (month < 10) {
				sb.append("0" + month + "月");
			} else {
				sb.append(month + "月");
			}
			
			int day=calendar.get(Calendar.DAY_OF_MONTH);
			if (day < 10) {
				sb.append("0" + day + "日");
			} else {
				sb.append(day + "日");
			}
			
			int hour=calendar.get(Calendar.HOUR_OF_DAY);
			if (hour < 10) {
				sb.append("0" + hour+":");
			} else {
				sb.append(hour+":");
			}
			
			int minute=calendar.get(Calendar.MINUTE);
			if (minute < 10) {
				sb.append("0" + minute);
			} else {
				sb.append(minute);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		return sb.toString();
	}
	
	/**
	 * Errors leave the screen as onCreate set it: default logo and layout text.
	 */
	@Override
	public void onErrorCode(int reqCode) {

	}

	@Override
	public void onResult(boolean success, String result) {
		if (success) {
			try {
				JSONObject json=new JSONObject(result);
				int type=json.optInt(ParamKeys.type);
				String amount=json.optString(ParamKeys.amount);
				String shopName=json.optString("shop_name");
				String fullAmount=json.optString("amount_zs");
				String createTime=json.optString("create_time");
				String imageUrl=json.optString("logo");
				// Kept in fields so onClick can forward the chain flag and shop id to
				// RecordActivity.
				isChain=json.optInt("is_chain");//是否是连锁门店
				shopId=json.optString(ParamKeys.shopId);
				long point=json.optLong("Point");//消费积分
				
				// Only the value 1 shows the badge; any other value, including a missing key read
				// as 0, hides it.
				if(isChain==1){
					chainIcon.setVisibility(View.VISIBLE);
				}else{
					chainIcon.setVisibility(View.GONE);
				}
				
				// The success icon is set for every successful reply; for a type other than 1 or 2
				// the text is not set and des stays empty.
				resultIcon.setImageResource(R.drawable.successful);
				String des="";
				if(type==1){//消费
					resultText.setText("您于"+formatDate(createTime)+"在"+shopName);
					des="成功消费"+amount+"元,获赠"+point+"积分";
				}else if(type==2){//充值
					resultText.setText("您于"+formatDate(createTime)+"在"+shopName);
					// amount_zs is the bonus credited on top of the recharged amount.
					des="成功充值"+amount+"元，获赠"+fullAmount+"元";
				}
				// The outcome sentence is appended after the time-and-shop prefix set above.
				resultText.append(des);
				
				// Replaces the default logo with the shop's logo URL from the reply.
				ImageLoader.getInstance().displayImage(imageUrl, logoView, KMUserApp.displayOptions);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (result.contains(
					this.getText(R.string.login_error)) || result
							.contains(this.getText(R.string.token_error))) {
				showToast(result);
				KMUserApp.prefs.putString(ParamKeys.accessToken,
						null);

				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.left, R.anim.right);
				finish();
			} else {
				showToast(result);
				resultIcon.setImageResource(R.drawable.error);
				resultText.setText("查询失败");
				ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.default_logo)), logoView, KMUserApp.displayOptions);
			}
		}
	}
	
	public void onBackPressed(){
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}
	
	public void onClick(View view){
		switch(view.getId()){
		case R.id.iv_back:
			this.onBackPressed();
			break;
		case R.id.re_record:
			// shopId is empty until a successful reply, so taps before one, or after a failure, do
			// nothing.
			if(!TextUtils.isEmpty(shopId)){
				recordIntent=new Intent(this, RecordActivity.class);
				recordIntent.putExtra(ParamKeys.shopId, shopId);
				recordIntent.putExtra("is_chain", isChain);
				startActivity(recordIntent);
				overridePendingTransition(R.anim.left1, R.anim.right1);
			}
			break;
		// The arrow repeats the record-row action so either target opens the records.
		case R.id.iv_arrow:
			if(!TextUtils.isEmpty(shopId)){
				recordIntent=new Intent(this, RecordActivity.class);
				recordIntent.putExtra(ParamKeys.shopId, shopId);
				recordIntent.putExtra("is_chain", isChain);
				startActivity(recordIntent);
				overridePendingTransition(R.anim.left1, R.anim.right1);
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
