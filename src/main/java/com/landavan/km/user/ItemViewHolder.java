/*
 * Holds one list row's icon and three text views so the row can be reused.
 */
package com.landavan.km.user;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {

    ImageView icon;
    TextView title;
    TextView subtitle;
    TextView detail;

    ItemViewHolder() {
    }
}
