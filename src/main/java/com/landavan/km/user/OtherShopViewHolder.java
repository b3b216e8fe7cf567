/*
 * Caches a shop row's name, address, call and location views so that a recycled row skips view
 * lookups.
 */
package com.landavan.km.user;

import android.widget.ImageView;
import android.widget.TextView;

class OtherShopViewHolder {

	final OtherShopAdapter adapter;
	TextView shopNameView;
	TextView addressView;
	ImageView callView;
	ImageView locationView;

	OtherShopViewHolder(OtherShopAdapter adapter) {
		this.adapter = adapter;
	}
}
