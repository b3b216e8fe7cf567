/*
 * Holds the day, time, shop name and message views of one row for reuse by SysMsgListAdapter.
 */
package com.landavan.km.user;

import android.widget.TextView;

class SysMsgViewHolder {

    final SysMsgListAdapter adapter;
    TextView day;
    TextView message;
    TextView shopName;
    TextView time;

    SysMsgViewHolder(SysMsgListAdapter sysMsgListAdapter) {
        adapter = sysMsgListAdapter;
    }
}
