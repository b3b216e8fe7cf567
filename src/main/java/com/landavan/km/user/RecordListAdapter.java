/*
 * Feeds RecordActivity's recordList of ShopReport entries into a list, with the same row layout
 * and type labels as RecordAllListAdapter. Rows are recycled through RecordViewHolder. Because
 * getCount and getRecord read the activity's list directly, changes to it show only after a
 * notifyDataSetChanged call.
 */
package com.landavan.km.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavan.km.user.bean.ShopReport;
import com.landavan.km.user.util.AppUtils;

class RecordListAdapter extends BaseAdapter {

    final RecordActivity activity;
    private Context context;

    public RecordListAdapter(RecordActivity recordActivity, Context context) {
        super();
        activity = recordActivity;
        this.context = context;
    }

    public ShopReport getRecord(int position) {
        // The cast requires every element of recordList to be a ShopReport; a position outside the
        // list makes get throw.
        return (ShopReport) activity.recordList.get(position);
    }

    @Override
    public int getCount() {
        // The count follows recordList's current size on every call.
        return activity.recordList.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id names a different record once the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        // Only a fresh row is inflated and wired up; the holder stored as the tag lets later calls
        // skip the view lookups.
        if (convertView == null) {
            holder = new RecordViewHolder(this);
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null parent, the root layout parameters from the layout file are not applied.
            convertView = inflater.inflate(R.layout.list_item_record_all, null);
            holder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.leftAmount = (TextView) convertView.findViewById(R.id.tv_left_amount);
            holder.point = (TextView) convertView.findViewById(R.id.tv_point);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        ShopReport shopReport = getRecord(position);
        holder.shopName.setText(shopReport.getShopName());
        // Resetting to white and to an empty points line clears what a recycled row showed before;
        // only types 1, 3, 6 and 7 switch to yellow.
        holder.amount.setTextColor(activity.getResources().getColor(R.color.white));
        holder.point.setText("");
        String action = "";
        // getType() selects the action label. An unknown code leaves the label empty and the
        // amount white.
        switch (shopReport.getType()) {
            case 1:
                action = "消费";
                holder.amount.setTextColor(activity.getResources().getColor(R.color.yellow));
                // The points line only appears when getPoint() is non-zero. For example, point 20
                // and leftPoint 150 show 20 and 150 in the text.
                if (shopReport.getPoint() != 0) {
                    holder.point.setText("获赠" + shopReport.getPoint() + "积分,剩余" +
                            shopReport.getLeftPoint() + "积分");
                }
                break;
            case 2:
                action = "充值";
                break;
            case 3:
                action = "转赠";
                holder.amount.setTextColor(activity.getResources().getColor(R.color.yellow));
                break;
            case 4:
                action = "转赠失败";
                break;
            case 5:
                action = "获赠";
                break;
            case 6:
                action = "赠送";
                holder.amount.setTextColor(activity.getResources().getColor(R.color.yellow));
                break;
            case 7:
                action = "退卡";
                holder.amount.setTextColor(activity.getResources().getColor(R.color.yellow));
                // Type 7 uses the same non-zero points check as type 1, with the loss wording.
                if (shopReport.getPoint() != 0) {
                    holder.point.setText("损失" + shopReport.getPoint() + "积分,剩余" +
                            shopReport.getLeftPoint() + "积分");
                }
                break;
            case 8:
                action = "商家赠送";
                break;
            case 9:
                action = "推荐奖励";
                break;
        }
        // For example, code 2 with amount 30 gives the label followed by "30元".
        holder.amount.setText(action + shopReport.getAmount() + "元");
        holder.time.setText(AppUtils.formatDateTime(shopReport.getTime()));
        // The remaining balance is appended as its plain string form after a fixed prefix.
        holder.leftAmount.setText("余额:" + shopReport.getLeftAmount());
        return convertView;
    }
}
