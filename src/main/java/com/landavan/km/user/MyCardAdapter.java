package com.landavan.km.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavan.km.user.bean.ShopInfo;

class MyCardAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	final MyCardActivity activity;
	

	public MyCardAdapter(MyCardActivity activity,Context context) {
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * With exactly one card, any index of 1 or more maps to 0; otherwise the index is used as
	 * given.
	 */
	public ShopInfo getCard(int idx) {
		if(getCount()==1&&idx>=1){
			idx=0;
		}
		return (ShopInfo) activity.shopList.get(idx);
	}

	@Override
	public int getCount() {
		return activity.shopList.size();
	}

	@Override
	public Object getItem(int idx) {
		return getCard(idx);
	}

	@Override
	public long getItemId(int idx) {
		return idx;
	}
	
	@Override
	public View getView(int idx, View item, ViewGroup parent) {

		CardViewHolder viewHolder = null;
		if (item == null) {
			viewHolder = new CardViewHolder(this);
			// Passing the parent with false takes the layout params from the parent without
			// attaching the row.
			item = inflater.inflate(R.layout.list_item_card, parent, false);
			viewHolder.container = (LinearLayout) item.findViewById(R.id.lin_item);
			viewHolder.shopName = (TextView) item.findViewById(R.id.tv_shop_name);
			viewHolder.amount = (TextView) item.findViewById(R.id.tv_amount);
			viewHolder.promotion = (TextView) item.findViewById(R.id.tv_promotion);
			viewHolder.logo = (ImageView) item.findViewById(R.id.iv_logo);
			viewHolder.frozenIcon = (ImageView) item.findViewById(R.id.iv_frzee);
			viewHolder.chainIcon = (ImageView) item.findViewById(R.id.iv_chain);
			
			
			item.setTag(viewHolder);

		} else {
			viewHolder = (CardViewHolder) item.getTag();
		}

		
		// Goes through the activity's adapter field, so that adapter's index mapping applies.
		ShopInfo card  = activity.adapter.getCard(idx);
		viewHolder.shopName.setText(card.getName());
		// The balance is the amount plus the gift amount with two decimals, e.g. 10.5 + 2.25 gives
		// "12.75"; the separator follows the default locale.
		viewHolder.amount.setText("余额："+String.format("%.2f", card.getAmount()+card.getGiftAmount()));
		
		int chainType = card.getChainType();
		
		
		String promotion=card.getPromotion();
		
		// Chain type 1 shows the chain icon. INVISIBLE keeps its space, so the row layout does not
		// shift.
		if(chainType==1){
			viewHolder.chainIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.chainIcon.setVisibility(View.INVISIBLE);
		}
		viewHolder.promotion.setVisibility(View.VISIBLE);
		// A null or empty promotion shows the no_promotion string.
		if (TextUtils.isEmpty(promotion)) {
			
			viewHolder.promotion.setText(R.string.no_promotion);
		} else {
			viewHolder.promotion.setText(promotion);
		}
		int frozen = card.getIsFreeze();

		// IsFreeze 1 shows the frozen icon and the alternate background. Both branches set
		// both values, so a recycled row never keeps the previous card's look.
		if (frozen == 1) {
			viewHolder.frozenIcon.setVisibility(View.VISIBLE);
			viewHolder.container.setBackgroundResource(R.drawable.card_item_bj1);
		} else {
			viewHolder.frozenIcon.setVisibility(View.INVISIBLE);
			viewHolder.container.setBackgroundResource(R.drawable.card_item_bj);
		}
		return item;
	}

}
