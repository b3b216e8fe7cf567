/*
 * Caches one point-record row's text views so RecordAdapter refills recycled rows without new
 * lookups.
 */
package com.landavan.km.user;

import android.widget.TextView;

class PointRecordViewHolder {

	TextView shopName;
	TextView time;
	TextView point;
	TextView leftPoint;
	final RecordAdapter adapter;
	PointRecordViewHolder(RecordAdapter adapter){
		this.adapter = adapter;
	}
}
