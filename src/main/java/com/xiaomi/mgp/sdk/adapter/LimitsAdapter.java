/*
 * Shows each string of the given list as one row through ArrayAdapter's default binding; the
 * adapter keeps the list passed in rather than a copy.
 */
package com.xiaomi.mgp.sdk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 游客限制提示列表, 每行一条提示文字; 行布局(migame_limits_item)的根节点须为TextView
 */
public class LimitsAdapter extends ArrayAdapter<String> {

    public LimitsAdapter(Context context, int layoutResId, ArrayList<String> tips) {
        super(context, layoutResId, tips);
    }
}
