/*
 * Applies spend broadcasts to the shop screen: it subtracts a points or money value from shopInfo
 * and refreshes the matching text view.
 */
package com.landavan.km.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PointAmountReceiver extends BroadcastReceiver {

    final ShopInfoActivity activity;

    PointAmountReceiver(ShopInfoActivity shopInfoActivity) {
        super();
        activity = shopInfoActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.landavan.km.client.action_update_point")) {
            long point = intent.getLongExtra("point", 0L);
            // A missing "point" extra defaults to 0 and leaves the total unchanged. The new total
            // is copied into KMUserApp.shopInfo and announced again under a second action for
            // other listeners.
            activity.shopInfo.setPoint(activity.shopInfo.getPoint() - point);
            KMUserApp.shopInfo.setPoint(activity.shopInfo.getPoint());
            activity.pointsView.setText("积分：" + activity.shopInfo.getPoint() + "分");
            activity.sendBroadcast(new Intent("com.landavan.km.client.action_update_point1"));
        } else if (action.equals("com.landavan.km.client.action_update_amount")) {
            double amount = intent.getDoubleExtra("amount", 0);
            activity.shopInfo.setAmount(activity.shopInfo.getAmount() - amount);
            // The balance shown is gift plus cash with two decimals. With gift 5 and cash 12.5,
            // spending 2.5 leaves cash at 10 and shows 15.00.
            activity.amountView.setText("余额：" + String.format("%.2f",
                    activity.shopInfo.getGiftAmount() + activity.shopInfo.getAmount()) + "元");
        }
    }
}
