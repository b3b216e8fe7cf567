/*
 * Caches the five text views of one record row, so getView skips repeated findViewById calls on
 * recycled rows.
 */
package com.landavan.km.user;

import android.widget.TextView;

class RecordAllViewHolder {

    final RecordAllListAdapter adapter;
    TextView amount;
    TextView leftAmount;
    TextView shopName;
    TextView time;
    TextView point;

    RecordAllViewHolder(RecordAllListAdapter recordAllListAdapter) {
        adapter = recordAllListAdapter;
    }
}
