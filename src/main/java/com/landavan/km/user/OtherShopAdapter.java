/*
 * Binds the shop list owned by OtherShopActivity to rows showing each shop's name and address,
 * with call and location icons. The list is read straight from the activity on every count and
 * item call, so the adapter holds no copy of its own. Each bind attaches a ShopActionListener to
 * both icons to handle their taps.
 */
package com.landavan.km.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavan.km.user.bean.ShopInfo;

class OtherShopAdapter extends BaseAdapter {

	final OtherShopActivity activity;
	private Context context;

	public OtherShopAdapter(OtherShopActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public ShopInfo getShop(int position) {
		return (ShopInfo) activity.shopList.get(position);
	}

	@Override
	public int getCount() {
		return activity.shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return getShop(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtherShopViewHolder viewHolder = null;
		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			viewHolder = new OtherShopViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_other, null);
			viewHolder.shopNameView = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			viewHolder.addressView = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHolder.callView = (ImageView) convertView
					.findViewById(R.id.iv_call);
			viewHolder.locationView = (ImageView) convertView
					.findViewById(R.id.iv_location);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OtherShopViewHolder) convertView.getTag();
		}
		ShopInfo item = getShop(position);
		viewHolder.shopNameView.setText(item.getName());
		viewHolder.addressView.setText(item.getAddress());
		// New listeners are made on every bind because each one captures the shop at this
		// position; reusing the old ones would leave a recycled row acting on its previous shop.
		viewHolder.callView.setOnClickListener(new ShopActionListener(
				activity, position));
		viewHolder.locationView.setOnClickListener(new ShopActionListener(
				activity, position));
		return convertView;
	}
}
