/*
 * Builds a title-less wait dialog from its arguments alone: channelId picks a pay icon and desc
 * the message, both read in onCreateView. Missing arguments behave like channel 0 with no message.
 */
package com.xiaomi.mgp.sdk.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * 等待框: 支付下单/绑定时显示, 参数 channelId (支付渠道, 0 表示不显示渠道图标) 和 desc (提示文字)
 */
public class WaitingFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resId = ResourceHelper.getIdentifier(getActivity(), "R.layout.migame_fragment_waiting");
        View view = inflater.inflate(resId, container, false);
        ImageView iconView = view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.migame_waiting_icon"));
        TextView descView = view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.migame_waiting_desc"));

        Bundle args = getArguments();
        int channelId = args != null ? args.getInt("channelId", 0) : 0;
        String desc = args != null ? args.getString("desc") : null;

        // Channel 0 skips the icon lookup, and a non-zero channel whose lookup returns 0 hides the
        // icon too.
        int icon = channelId != 0 ? PluginsUtil.getPayIcon(channelId) : 0;
        if (icon != 0) {
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // An empty or missing desc leaves the text defined by the layout.
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        }
        return view;
    }
}
