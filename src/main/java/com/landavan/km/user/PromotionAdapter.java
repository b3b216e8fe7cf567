/*
 * Binds PromotionActivity's promotion list to rows showing each promotion's name and time. It
 * reads the activity's list directly on every count and item call.
 */
package com.landavan.km.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavan.km.user.bean.PromotionInfo;

class PromotionAdapter extends BaseAdapter {

	final PromotionActivity activity;
	private Context context;

	public PromotionAdapter(PromotionActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public PromotionInfo getPromotion(int position) {
		return (PromotionInfo) activity.promotionList.get(position);
	}

	@Override
	public int getCount() {
		return activity.promotionList.size();
	}

	@Override
	public Object getItem(int position) {
		return getPromotion(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PromotionViewHolder viewHolder = null;
		// Inflates the layout and looks up views only for a new row; a recycled row gets its
		// holder back from the tag, which every inflated row sets.
		if (convertView == null) {
			viewHolder = new PromotionViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_promotion, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_promo_name);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PromotionViewHolder) convertView.getTag();
		}
		// Both text views are set on each bind, so a reused row never keeps the previous
		// promotion's text.
		PromotionInfo item = getPromotion(position);
		viewHolder.nameView.setText(item.getName());
		viewHolder.timeView.setText(item.getTime());
		return convertView;
	}
}
