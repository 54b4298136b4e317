/*
 * Dialog shown while a login result is pending; its views are found by resource name at run time.
 * The switch link asks UserProxy to drop this login, and once the result is known
 * refreshLoadingContent swaps the spinner and the switch link for the channel icon and a success
 * or failure text.
 */
package com.xiaomi.mgp.sdk.fragment;

import com.xiaomi.mgp.sdk.constants.Constants.LoginUserCode;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

/**
 * 登录中的提示框: 登录结果延迟回调期间显示, 用户可点击"切换账号"放弃本次登录并打开登录界面
 */
public class UserLoadingFragment extends DialogFragment {

    private ImageView iconView;
    private ProgressBar progressBar;
    private TextView contentView;
    private TextView switchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme while STYLE_NO_TITLE removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resId = ResourceHelper.getIdentifier(getActivity(), "R.layout.migame_fragment_user_loading");
        View view = inflater.inflate(resId, container, false);
        iconView = view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.migame_loading_icon"));
        progressBar = view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.migame_loading_progress"));
        contentView = view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.migame_loading_content"));
        switchView = view.findViewById(ResourceHelper.getIdentifier(getActivity(), "R.id.migame_loading_switch"));

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported to Tracker before the account switch is started.
                Tracker.onClick(v);
                UserProxy.getInstance().deliverUserChangeMessager();
            }
        });
        return view;
    }

    /**
     * 登录结果已回调: 显示渠道图标和登录结果, 此时不能再切换账号
     */
    public void refreshLoadingContent(int channelId, int resultCode) {
        // contentView is only set in onCreateView, so a call made before the view exists is
        // ignored.
        if (contentView == null) {
            return;
        }
        int icon = PluginsUtil.getSmallIcon(channelId);
        // An icon id of 0 means the channel has no small icon, so the icon view keeps the
        // visibility set by the layout.
        if (icon != 0) {
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
        switchView.setVisibility(View.GONE);

        // Any result code other than the OAuth success code shows the failed text, without a
        // channel name.
        if (resultCode == LoginUserCode.CODE_LOGIN_OAUTH_SUCCESS) {
            String channelName = "";
            int nameId = PluginsUtil.getName(channelId);
            if (nameId != 0) {
                // The name gets a trailing space so a name "A" and success text "B" read "A B";
                // with no name the text is just the success string.
                channelName = getActivity().getString(nameId) + " ";
            }
            contentView.setText(channelName + ResourceHelper.getString(getActivity(), "migame_loading_success"));
        } else {
            contentView.setText(ResourceHelper.getString(getActivity(), "migame_loading_failed"));
        }
    }
}
