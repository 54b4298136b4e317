/*
 * Feeds sign-in options to a list view from maps, where each map must hold an Integer under "icon"
 * and a String under "title". getView reuses the convertView it is given, and a holder kept in the
 * view's tag skips repeated findViewById lookups.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录窗口
 */
public class SignInAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    ArrayList<HashMap<String, Object>> dataList;

    public SignInAdapter(Context context, ArrayList<HashMap<String, Object>> dataList) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated only when no recycled one is passed in. Storing the holder in the
        // tag lets later reuse skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout params on the item's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.mp_layout_login_sign_item, null);
            holder.iconView = convertView.findViewById(R.id.im_sign_in_item_icon);
            holder.titleView = convertView.findViewById(R.id.tv_sign_in_item_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // If the "icon" key is missing, unboxing the null throws a NullPointerException, and a
        // value of the wrong type throws a ClassCastException.
        holder.iconView.setImageResource((Integer) dataList.get(position).get("icon"));
        holder.titleView.setText((String) dataList.get(position).get("title"));

        return convertView;
    }

    static class ViewHolder {
        ImageView iconView;
        TextView titleView;
    }
}
