/*
 * Shows one shop's details from the ShopInfo passed in the intent under "shopinfo", with distance,
 * promotion, phone, address, balance, points and logo. In any mode other than MODE_NORMAL it also
 * requests the shop from the server, using the global shopId and, when known, the device location,
 * and overwrites the title, address, phone and distance with the reply. populateView writes the
 * shop's id into KMUserApp.shopId before that request reads it. A broadcast receiver for point and
 * amount updates is registered in onCreate and unregistered in onDestroy.
 */
package com.landavan.km.user;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.ShopInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户详情页面
 */
public class ShopInfoActivity extends UpgradeActivity implements ApiCallback {

	/**
	 * Not final; populateView treats any mode other than MODE_NORMAL as extended.
	 */
	public static int MODE_NORMAL = 0;
	public static int MODE_EXTENDED = 1;

	ShopInfo shopInfo;
	AMapLocation location;
	private ImageView logoView;
	private TextView shopNameView;
	private TextView addressView;
	private RelativeLayout otherLayout;
	private TextView promotionView;
	private TextView titleView;
	private TextView distanceView;
	TextView pointsView;
	private  ApiClient presenter;
	private Intent intent;
	/**
	 * Read from the intent's type extra (default 0) and forwarded to PromotionActivity.
	 */
	private int displayMode = 0;
	private String phone;
	private String shopName;
	TextView amountView;
	private View dividerView;
	private TextView phoneView;

	private void requestShopInfo() {
		// The location is refreshed only when a device manager exists; when it is null the
		// coordinates are left out of the request.
		if (KMUserApp.deviceManager != null)
			location = KMUserApp.deviceManager.getLocation();
		RequestParams params = new RequestParams();
		params.put(ParamKeys.token, KMUserApp.token);
		params.put(ParamKeys.shopId, KMUserApp.shopId);
		if (location != null) {
			params.put(ParamKeys.longitude, location.getLongitude());
			params.put(ParamKeys.latitude, location.getLatitude());
		}
		presenter.getShopInfo(params);
	}

	/**
	 * Looks up every view on each call; when shopInfo is null only the mode-dependent visibility
	 * is applied.
	 */
	private void populateView(int mode) 
	{

		logoView = (ImageView) findViewById(R.id.iv_logo);
		shopNameView = (TextView) findViewById(R.id.tv_shop_name);
		addressView = (TextView) findViewById(R.id.tv_address);
		promotionView = (TextView) findViewById(R.id.tv_promotion);
		titleView = (TextView) findViewById(R.id.tv_title);
		distanceView = (TextView) findViewById(R.id.tv_distance);
		phoneView = (TextView) findViewById(R.id.tv_shop_phone);
		
		amountView = (TextView)findViewById(R.id.tv_amount);
		
		pointsView = (TextView)findViewById(R.id.tv_jifen);
		
		otherLayout = (RelativeLayout) findViewById(R.id.rela_other);
		dividerView = findViewById(R.id.line_2);
		if (shopInfo != null) 
		{
			// This overwrites the global shopId. requestShopInfo, called later in this method for
			// the extended mode, sends that value as shopId.
			KMUserApp.shopId=shopInfo.getId();
			titleView.setText(shopInfo.getName());
			// The distance is in metres. A value of 0 or below shows "未知", and
			// 1000 or more is shown in kilometres.
			double distance = shopInfo.getDistance();
			if(distance<=0)
			{
				distanceView.setText("未知");
			}
			else
			{
				if(distance>=1000)
				{
					// Building from Double.toString avoids binary rounding noise: 1234.5 m becomes
					// 1.2345 and is shown as 1.23km, while 1235 m becomes 1.235 and HALF_UP gives
					// 1.24km.
					BigDecimal meters = new  BigDecimal(Double.toString(distance));
					BigDecimal thousand = new  BigDecimal(Integer.toString(1000)); 		
			        BigDecimal km = meters.divide(thousand,2,BigDecimal.ROUND_HALF_UP);
					distanceView.setText(km.doubleValue()+"km");	
				}
				else
				{
					// For example, 85.3 is shown as "85.30m".
					distanceView.setText(String.format("%.2f",distance)+"m");
				}
			}
			if(TextUtils.isEmpty(shopInfo.getPromotion()))
				promotionView.setText(R.string.no_promotion);
			else
				promotionView.setText(shopInfo.getPromotion());
			shopNameView.setText(shopInfo.getName());
			phone = shopInfo.getPhone();
			phoneView.setText(phone);
			addressView.setText(shopInfo.getAddress()+shopInfo.getSubAddress());
			// The balance shown is the amount plus the gift amount, formatted to two decimals.
			amountView.setText("余额："+String.format("%.2f",shopInfo.getAmount()+shopInfo.getGiftAmount())+"元");
			pointsView.setText("积分："+shopInfo.getPoint()+"分");
			if(TextUtils.isEmpty(shopInfo.getLogo()))
			{
				// Without a logo URL the bundled default drawable is loaded through the loader's
				// drawable scheme.
				ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.default_logo)), logoView, KMUserApp.displayOptions);
			}
			else
			{
				ImageLoader.getInstance().displayImage(shopInfo.getLogo(), logoView, KMUserApp.displayOptions);
			}
		}
		// Only the extended mode fetches fresh data and shows the section linking to other shops.
		if (mode == MODE_NORMAL) 
		{
			dividerView.setVisibility(View.GONE);
			otherLayout.setVisibility(View.GONE);
		} 
		else 
		{
			requestShopInfo();
			otherLayout.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onErrorCode(int code) {
		
	}

	@Override
	public void onResult(boolean success, String result) 
	{
		try {
			if (success) 
			{
				JSONObject jsonObject = new JSONObject(result);
				shopName = jsonObject.optString("shop_name");
				
				// The title drops text from the last "(" on, so "Shop(East)" titles as "Shop"
				// while the name view keeps the full string.
				int index = shopName.lastIndexOf("(");
				if(index != -1)
					titleView.setText(shopName.substring(0,index));
				else
					titleView.setText(shopName);
				
				String roadAddr = jsonObject.optString("shop_road_addr");
				addressView.setText(roadAddr);
				// A missing distance defaults to 0 and shows "未知". The server value is shown with
				// a " < " prefix and Chinese units, unlike populateView.
				double distance = jsonObject.optDouble("distance",0);
				phone = jsonObject.optString("mobile");
				phoneView.setText(phone);
				shopNameView.setText(shopName);
				if(distance>=1000)
				{
					BigDecimal meters = new  BigDecimal(Double.toString(distance));
					BigDecimal thousand = new  BigDecimal(Integer.toString(1000)); 		
			        BigDecimal km = meters.divide(thousand,2,BigDecimal.ROUND_HALF_UP);
					distanceView.setText(" < "+km.doubleValue()+"千米");	
				}
				else if(distance <= 0){
					distanceView.setText("未知");
				}
				else
					distanceView.setText(" < "+String.format("%.2f",distance)+"米");
			} 
			else 
			{
				showToast(result);
				// On a login or token error the stored token is cleared and the login screen
				// replaces this one.
				if (result.contains(getText(R.string.login_error))
						|| result.contains(getText(R.string.token_error))) {
					KMUserApp.prefs.putString(ParamKeys.token, null);
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left, R.anim.right);
					finish();
				}
			}

		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_more_promotion:
			intent = new Intent(this, PromotionActivity.class);
			intent.putExtra(ParamKeys.type, displayMode);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_call:
			if (TextUtils.isEmpty(phone))
				showToast("无该商铺电话号码！");
			else {
				// ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
				// permission.
				intent = new Intent("android.intent.action.CALL", Uri
						.parse("tel:" + phone));
				startActivity(intent);
				overridePendingTransition(R.anim.left1, R.anim.right1);
			}
			break;
		case R.id.rela_other:
			intent = new Intent(this, OtherShopActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_record:
			intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		default:
			break;
		}
	}

    /**
     * Created with the activity, so it exists before onCreate registers it.
     */
    private BroadcastReceiver updateReceiver = new PointAmountReceiver(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		presenter = new ApiClient(this, this);
		
		displayMode = getIntent().getIntExtra(ParamKeys.type, 0);
		shopInfo = getIntent().getParcelableExtra("shopinfo");
		// The shop is also stored on the application object, where other screens can read it.
		KMUserApp.shopInfo = shopInfo;
		populateView(displayMode);
		// The receiver gets both the point-update and amount-update actions.
		IntentFilter filter = new IntentFilter("com.landavan.km.client.action_update_point");
		filter.addAction("com.landavan.km.client.action_update_amount");
		registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; unregistering a receiver that was never registered
		// throws.
		unregisterReceiver(updateReceiver);
		KMUserApp.removeActivity(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The activity is added to the application's list on each stop and removed in onDestroy.
		KMUserApp.addActivity(this);
	}
	

}
