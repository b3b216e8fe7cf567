/*
 * Shows system messages newest first in a list, each row with day, time, shop name and body. The
 * adapter keeps the caller's list itself rather than a copy, so addMessage, called from
 * SysMsgReceiver, inserts into that list, while setMessages swaps in a new one. Both refresh the
 * view.
 */
package com.landavan.km.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavan.km.user.bean.SysMessage;
import com.landavan.km.user.util.AppUtils;

import java.util.ArrayList;

class SysMsgListAdapter extends BaseAdapter {

    final SysMsgActivity activity;
    private Context context;
    /**
     * A raw list of SysMessage; it must not be null because getCount reads its size.
     */
    private ArrayList messages;

    public SysMsgListAdapter(SysMsgActivity sysMsgActivity, Context context,
            ArrayList sysMsg) {
        super();
        activity = sysMsgActivity;
        this.context = context;
        messages = sysMsg;
    }

    public SysMessage getMessage(int position) {
        return (SysMessage) messages.get(position);
    }

    public void addMessage(SysMessage message) {
        // Index 0 puts the newest message at the top of the list.
        messages.add(0, message);
        notifyDataSetChanged();
    }

    public void setMessages(ArrayList updateMsg) {
        // The list is replaced by reference, not copied.
        messages = updateMsg;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SysMsgViewHolder holder;
        // Views are looked up only when a row is inflated; reused rows get the holder back from
        // their tag.
        if (convertView == null) {
            holder = new SysMsgViewHolder(this);
            LayoutInflater inflater = LayoutInflater.from(context);
            // A null parent means the layout root's own layout parameters are not applied.
            convertView = inflater.inflate(R.layout.list_item_sys_msg, null);
            holder.day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.message = (TextView) convertView.findViewById(R.id.tv_msg);
            convertView.setTag(holder);
        } else {
            holder = (SysMsgViewHolder) convertView.getTag();
        }
        SysMessage sysMessage = getMessage(position);
        // Day and time are both derived from getSendTime().
        holder.day.setText(AppUtils.formatDay(sysMessage.getSendTime()));
        holder.time.setText(AppUtils.formatTime(sysMessage.getSendTime()));
        holder.shopName.setText(sysMessage.getShopName());
        holder.message.setText(sysMessage.getBody());
        return convertView;
    }
}
