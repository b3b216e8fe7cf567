/*
 * Handles taps on a shop row's call and location icons, telling them apart by view id. The shop is
 * fetched through the activity's adapter when the listener is built, so it stays fixed to that
 * row's shop as it was at bind time.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.ShopInfo;

class ShopActionListener implements View.OnClickListener {

	final OtherShopActivity activity;
	ShopInfo shop;

	public ShopActionListener(OtherShopActivity activity, int position) {
		this.activity = activity;
		shop = activity.shopAdapter.getShop(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_call:
			// An empty or missing phone number shows a notice instead of dialing.
			if (TextUtils.isEmpty(shop.getPhone())) {
				activity.showToast("无该商铺电话号码！");
				break;
			}
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ shop.getPhone()));
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_location:
			// The map screen receives only the shop's address text.
			Intent mapIntent = new Intent(activity, MapActivity.class);
			mapIntent.putExtra(ParamKeys.branchRoadAddr, shop.getAddress());
			activity.startActivity(mapIntent);
			activity.overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		default:
			break;
		}
	}

}
