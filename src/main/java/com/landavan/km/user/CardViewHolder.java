/*
 * Holds the views of one consumption card row; MyCardAdapter looks them up once at inflation and
 * reuses them through the row's tag.
 */
package com.landavan.km.user;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <p>我的消费卡 ViewHolder </p>
 */
class CardViewHolder {

	LinearLayout container;
	TextView shopName;
	TextView amount;
	TextView promotion;
	ImageView logo;
	ImageView frozenIcon;
	ImageView chainIcon;
	final MyCardAdapter adapter;
	
	CardViewHolder(MyCardAdapter adapter){
		
		this.adapter = adapter;
	}
}
