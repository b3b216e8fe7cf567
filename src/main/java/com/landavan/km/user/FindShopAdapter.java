/*
 * Feeds the shop search list. The count and items are read live from FindShopActivity's shops list
 * on each call. getView inflates or recycles a row and fills it with the shop's name, address,
 * distance text and logo. Distances show as meters below 1000 and as kilometers from 1000 up.
 */
package com.landavan.km.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavan.km.user.bean.ShopInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.math.BigDecimal;

class FindShopAdapter extends BaseAdapter {

	private Context context;
	final FindShopActivity activity;

	public FindShopAdapter(FindShopActivity activity,Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * An index past the end returns the last shop instead, e.g. with 3 shops index 5 gives
	 * shops.get(2); on an empty list the index becomes -1.
	 */
	public ShopInfo getShop(int idx) {
		return (ShopInfo) (idx > (getCount() - 1) ? activity.shops.get(getCount() - 1) : activity.shops.get(idx));
	}

	@Override
	public int getCount() {
		return activity.shops.size();
	}

	@Override
	public Object getItem(int idx) {
		return getShop(idx);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View itemView, ViewGroup arg2) {

		ItemViewHolder viewHolder = null;
		// A null itemView means there is no row to recycle, so one is inflated and its views are
		// cached in the tag. Otherwise the tag set at creation gives them back, and every field is
		// refilled below.
		if (itemView == null) {
			viewHolder = new ItemViewHolder();
			// Inflating with a null parent means the root's layout attributes are not applied from
			// a parent.
			itemView = LayoutInflater.from(context).inflate(
					R.layout.list_item_find_shop, null);
			viewHolder.icon = (ImageView) itemView.findViewById(R.id.iv_logo);
			viewHolder.title = (TextView) itemView.findViewById(R.id.tv_shop_name);
			viewHolder.subtitle = (TextView) itemView.findViewById(R.id.tv_shop_info);
			viewHolder.detail = (TextView) itemView.findViewById(R.id.tv_dis);
			itemView.setTag(viewHolder);

		} else {
			viewHolder = (ItemViewHolder) itemView.getTag();
		}

		ShopInfo item = getShop(pos);
		double distance =item.getDistance();
		// Zero or a negative distance shows the unknown text.
		if(distance<=0){
			viewHolder.detail.setText("未知");
		}else if(distance>=1000){
			// Dividing via Double.toString keeps the decimal digits as printed. With scale 2 and
			// rounding half up, 1234.5 becomes 1.23 and 1500 becomes 1.5km, because
			// doubleValue drops the trailing zero.
			BigDecimal meters = new BigDecimal(Double.toString(distance));
			BigDecimal thousand = new BigDecimal(Integer.toString(1000));
			BigDecimal result=meters.divide(thousand, 2, BigDecimal.ROUND_HALF_UP);
			
			
			viewHolder.detail.setText(result.doubleValue()+"km");
		}else{
			// Below 1000 the value keeps two decimals, e.g. 856.4 shows as 856.40m.
			viewHolder.detail.setText(String.format("%.2f", distance) + "m");
		}
		
		viewHolder.title.setText(item.getName());
		// Address and sub-address are joined with no separator; a null part appears as the text
		// "null".
		viewHolder.subtitle.setText(item.getAddress() + item.getSubAddress());
		String logo = item.getLogo();
		// A null or empty logo loads the bundled default_logo through the image loader's drawable
		// scheme, so a recycled row's old image is still replaced.
		if(TextUtils.isEmpty(logo)){
			ImageLoader.getInstance().displayImage(
					Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.default_logo)), viewHolder.icon,KMUserApp.displayOptions);
	        }else{
	        	ImageLoader.getInstance().displayImage(logo, viewHolder.icon,KMUserApp.displayOptions);
	        }
		
		
		return itemView;
	}

}
