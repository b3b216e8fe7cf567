/*
 * Shows one shop's details, passed in through the "shopinfo" extra, and lets the user call the
 * shop, add its card, view more promotions or open other shops. onCreate copies the shop's id into
 * the shared KMUserApp.shopId, and the add-card request and other screens read it from there. The
 * add-card reply comes back through onResult. On success the app handler gets message 100 and the
 * card list opens; on a login or token error the stored token is cleared and the login screen
 * opens. onStop registers the activity with KMUserApp and onDestroy removes it.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.ShopInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

public class AddActivity extends UpgradeActivity implements ApiCallback{

	private ShopInfo shopInfo;
	private ImageView logoView;
	private TextView shopNameView;
	private TextView addressView;
	private TextView promotionView;
	Intent intent;
	private ApiClient cardRequest;
	private TextView titleView;
	private ImageView chainView;
	
	/**
	 * Stays 0 when no shop info arrived. Otherwise it holds the shop's chain type, which is
	 * forwarded to PromotionActivity.
	 */
	private int chainType = 0;
	private TextView phoneView;
	/**
	 * Stays null when no shop info arrived, and then the call button shows a toast instead of
	 * dialling.
	 */
	private String shopPhone;

	@Override
	public void onErrorCode(int resCode) {
	}

	@Override
	public void onResult(boolean success, String response) {
		if(success) {
			// The app handler may be absent, so message 100 is only sent when one exists.
			if(KMUserApp.getHandler() != null)KMUserApp.getHandler().sendEmptyMessage(100);
			startActivity(new Intent(AddActivity.this, MyCardActivity.class));
			overridePendingTransition(R.anim.left1, R.anim.right1);
			finish();
		} else {
			showToast(response);
			if(response.contains(getText(R.string.login_error)) || response.contains(getText(R.string.token_error))) {
				// Saving null for the token makes the next start require a fresh login.
				KMUserApp.prefs.putString(ParamKeys.accessToken, null);
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.left, R.anim.right);
				finish();
			}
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
		case R.id.iv_call:
			if(TextUtils.isEmpty(shopPhone)) {
				showToast("无该商铺电话号码！");
				break;
			}
			// ACTION_CALL places the call directly rather than opening the dialer, which Android
			// only allows with the call-phone permission.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+shopPhone));
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.bt_add_card:
			RequestParams params = new RequestParams();
			// Both values come from the shared app state, not from this screen. shopId is the one
			// onCreate copied from shopInfo, or whatever earlier value the app held if no shop
			// info arrived.
			params.put(ParamKeys.accessToken, KMUserApp.token);
			params.put(ParamKeys.shopId, KMUserApp.shopId);
			cardRequest.addCard(params);
			break;
		case R.id.bt_more_promotion:
			intent = new Intent(this, PromotionActivity.class);
			intent.putExtra(ParamKeys.type, chainType);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.rela_other:
			intent = new Intent(this, OtherShopActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card);
		
		cardRequest = new ApiClient(this, this);
		shopInfo = getIntent().getParcelableExtra("shopinfo");
		
		logoView = (ImageView) findViewById(R.id.iv_logo);
		chainView = (ImageView) findViewById(R.id.iv_chain);
		shopNameView = (TextView) findViewById(R.id.tv_shop_name);
		addressView = (TextView) findViewById(R.id.tv_address);
		promotionView = (TextView) findViewById(R.id.tv_promotion);
		titleView = (TextView) findViewById(R.id.tv_title);
		phoneView = (TextView) findViewById(R.id.tv_shop_phone);
		
		if(shopInfo != null) {
			titleView.setText(shopInfo.getName());
			// Other screens such as the balance and donation pages read KMUserApp.shopId, so
			// opening this page changes which shop they act on.
			KMUserApp.shopId = shopInfo.getId();
			chainType = shopInfo.getChainType();
			// Only chain type 1 shows the chain badge; every other value hides it.
			if(shopInfo.getChainType() == 1) {
				chainView.setVisibility(View.VISIBLE);
			} else {
				chainView.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(shopInfo.getPromotion())) {
				promotionView.setText(R.string.no_promotion);
			} else {
				promotionView.setText(shopInfo.getPromotion());
			}
			shopNameView.setText(shopInfo.getName());
			shopPhone = shopInfo.getPhone();
			phoneView.setText(shopPhone);
			// The address and the sub address are joined with no separator.
			addressView.setText(shopInfo.getAddress() + shopInfo.getSubAddress());
			if(TextUtils.isEmpty(shopInfo.getLogo())) {
				// A missing logo is loaded through ImageLoader's drawable scheme, using the
				// resource id as text, so default and remote logos share the same display options.
				ImageLoader.getInstance().displayImage(Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.default_logo)), logoView, KMUserApp.displayOptions);
			} else {
				ImageLoader.getInstance().displayImage(shopInfo.getLogo(), logoView, KMUserApp.displayOptions);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		KMUserApp.removeActivity(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Registration happens on every stop, not once, and the matching removal is in onDestroy.
		KMUserApp.addActivity(this);
	}
}
