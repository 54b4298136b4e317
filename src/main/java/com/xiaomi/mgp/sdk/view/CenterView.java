/*
 * Builds the account-center panel: it shows the saved account's icon, name and id, lists module
 * entries in a one-column grid, and hands clicks to CenterPresenter. The layout and listeners are
 * set up first, then the presenter is created and asked to load module data, which comes back
 * through refresh. The switch button and item taps go through the presenter, and a successful bind
 * result reloads the module list.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.adapter.CenterAdapter;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.presenter.CenterPresenter;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class CenterView extends BaseView implements ICenterView {

    private static final int BIND_REQUEST_CODE = 9003;
    private ImageView closeBtn;

    private ImageView iconView;
    private TextView nameView;
    private TextView uidView;

    private Button switchBtn;

    private RecyclerView recyclerView;
    private CenterAdapter mAdapter;
    private CenterPresenter mPresenter;
    private int channelId;

    public CenterView(Activity context, Intent intent) {
        super(context, intent);
        initView();
        mPresenter = new CenterPresenter(this);
        mPresenter.loadModuleData();
    }

    private void initView() {
        int resId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_center");
        View view = LayoutInflater.from(mContext).inflate(resId, this);

        closeBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_center_close"));
        iconView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.img_account_icon"));
        nameView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_account_nickname"));
        uidView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_account_uid"));
        switchBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_account_switch"));
        recyclerView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_center_container"));

        // Yields -1 when no channel was saved; this id picks the icon, the visitor branch and the
        // phone check below.
        channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        int smallIcon = PluginsUtil.getSmallIcon(channelId);
        iconView.setImageResource(smallIcon);

        boolean isVisitor = Constants.isVisitor(channelId);
        // A signed-in account shows its channel username and numeric user id (0 if none is saved);
        // the "" + concatenation turns a null username into the text "null".
        if (!isVisitor) {
            long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);

            String channelUsername = SharedPreferencesUtil.getInstance().getString("channelUsername");
            nameView.setText("" + channelUsername);
            uidView.setText("" + userId);

        } else {
            // A visitor has no username, so the channel's display name and the cpUserId value are
            // shown instead.
            String cpUserId = SharedPreferencesUtil.getInstance().getString("cpUserId");
            nameView.setText(PluginsUtil.getName(channelId));
            uidView.setText(cpUserId);
        }

        // Runs after the name branch so that a phone login's mobile number replaces the name text.
        updatePhoneNum();

        // The list starts empty; entries arrive later through refresh.
        List<CenterModel> models = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false);
        mAdapter = new CenterAdapter(mContext, models);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                mContext.finish();
            }
        });

        switchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The screen is closed before the presenter switches accounts.
                finishActivity(mContext);
                mPresenter.changeAccount(mContext);
            }
        });

        mAdapter.setClickedListener(new CenterAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(CenterModel model) {
                mPresenter.openPluginsModule(mContext, model);
            }
        });
    }

    /**
     * 在手机端登录的话，界面上显示电话号码
     */
    private void updatePhoneNum() {
        // Only phone logins qualify, and an empty saved number leaves the name already shown.
        if (channelId == Constants.USER_SIGN_IN_PHONE) {
            String mobile = SharedPreferencesUtil.getInstance().getString("mobile");
            if (!TextUtils.isEmpty(mobile)) {
                nameView.setText(mobile);
            }
        }
    }

    @Override
    public void refresh(List<CenterModel> models) {
        // Reapplied on every refresh so the phone number shown matches the saved value after
        // module data reloads.
        updatePhoneNum();
        mAdapter.setModels(models);
    }


    @Override
    public void showToast(String text) {
        // Skips empty messages and the literal text "null".
        if (!TextUtils.isEmpty(text) && !TextUtils.equals(text, "null")) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer to request 9003 reloads the modules; the null check guards
        // against a missing presenter.
        if (requestCode == BIND_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (mPresenter != null) {
                mPresenter.loadModuleData();
            }
        }
    }
}
