/*
 * Keeps the five text views of one row from RecordListAdapter, so recycled rows are filled without
 * new lookups.
 */
package com.landavan.km.user;

import android.widget.TextView;

class RecordViewHolder {

    final RecordListAdapter adapter;
    TextView amount;
    TextView leftAmount;
    TextView shopName;
    TextView time;
    TextView point;

    RecordViewHolder(RecordListAdapter recordListAdapter) {
        adapter = recordListAdapter;
    }
}
