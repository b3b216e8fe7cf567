/*
 * Backs the point exchange record list. Its count and items are read live from JFRecordActivity's
 * records list on each call. getView recycles rows through a PointRecordViewHolder kept in the
 * view tag, then fills in the shop name, exchanged points, formatted time and remaining points.
 */
package com.landavan.km.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavan.km.user.util.AppUtils;
import com.landavan.km.user.bean.ShopVisit;

/**
 * <p>
 * 积分兑换记录列表Adapter
 * <p>
 */
class RecordAdapter extends BaseAdapter {

	private Context context;
	final JFRecordActivity activity;

	public RecordAdapter(JFRecordActivity activity,Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Unlike the shop adapters, the index is not clamped and goes straight to get.
	 */
	public ShopVisit getRecord(int index) {
		return (ShopVisit) activity.records.get(index);
	}

	@Override
	public int getCount() {
		return activity.records.size();
	}

	@Override
	public Object getItem(int idx) {
		return getRecord(idx);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View itemView, ViewGroup arg2) {

		PointRecordViewHolder viewHolder = null;
		// Only a fresh row is inflated and looked up. A recycled row keeps its holder in the tag,
		// and all four fields are reset below for the current record.
		if (itemView == null) {
			viewHolder = new PointRecordViewHolder(this);
			itemView = LayoutInflater.from(context).inflate(
					R.layout.list_item_jf, null);
			viewHolder.shopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
			viewHolder.time = (TextView) itemView.findViewById(R.id.tv_time);
			viewHolder.point = (TextView) itemView.findViewById(R.id.tv_point);
			viewHolder.leftPoint = (TextView) itemView.findViewById(R.id.tv_left_point);
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (PointRecordViewHolder) itemView.getTag();
		}

		ShopVisit item = getRecord(pos);
		viewHolder.shopName.setText(item.getShopName());
		// For point 20 and leftPoint 80 the row reads 积分兑换20分 and 剩余积分:80分.
		viewHolder.point.setText("积分兑换"+item.getPoint()+ "分");
		viewHolder.time.setText(AppUtils.formatTime(item.getCreateTime()));
		viewHolder.leftPoint.setText("剩余积分:"+item.getLeftPoint()+"分");
		
		return itemView;
	}

}
