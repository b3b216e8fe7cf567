/*
 * Holds a promotion row's name and time views for reuse across binds.
 */
package com.landavan.km.user;

import android.widget.TextView;

class PromotionViewHolder {

	final PromotionAdapter adapter;
	TextView nameView;
	TextView timeView;

	PromotionViewHolder(PromotionAdapter adapter) {
		this.adapter = adapter;
	}
}
