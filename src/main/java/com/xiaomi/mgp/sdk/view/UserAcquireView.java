/*
 * Shows a list of account-binding channels and returns the chosen user to the caller. The
 * constructor builds the titled list, then creates UserAcquirePresenter and asks it for the
 * channel configs, which come back through refresh. A tapped row goes to the presenter, and its
 * result arrives in onAcquireUserResult, which sets it as the Activity result and closes the
 * screen. The close button only notifies the presenter; this view does not finish the Activity
 * there.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.constants.Constants;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.adapter.UserAcquireAdapter;
import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.fragment.WaitingFragment;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.UserAcquirePresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class UserAcquireView extends BaseView implements IUserAcquireView {

    private TextView titleView;
    private ImageView closeBtn;
    private RecyclerView recyclerView;
    private UserAcquireAdapter mAcquireAdapter;
    private UserAcquirePresenter mAcquirePresenter;
    private WaitingFragment waitingFragment;
    
    public UserAcquireView(Activity context, Intent intent) {
        super(context, intent);
        initView();
        mAcquirePresenter = new UserAcquirePresenter(this);
        mAcquirePresenter.onFetchUserAcquireConfigs();
    }

    private void initView() {
        setGravity(Gravity.CENTER);

        int resId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_acquire");
        View view = LayoutInflater.from(mContext).inflate(resId, this);

        titleView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_bind_title"));
        closeBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_bind_close"));
        recyclerView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.migame_recycler_view"));

        // The title text is looked up by resource name at run time, like the layout and view ids
        // above.
        titleView.setText(ResourceHelper.getStringByIdentifier(mContext, "R.string.mi_title_bind"));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Tracker.onClick(view);
                mAcquirePresenter.onAcquireCancel();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAcquireAdapter = new UserAcquireAdapter(mContext, new ArrayList<UserAcquireModel>());
        mAcquireAdapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {
            @Override
            public void onItemClick(int channelId) {
                // The clicked row's channel id is passed through; the false flag is forwarded
                // unchanged.
                mAcquirePresenter.onAcquireUser(mContext, channelId, false);
            }
        });

        recyclerView.setAdapter(mAcquireAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void refresh(List<UserAcquireModel> models) {
        mAcquireAdapter.setModels(models);
        // Every row is rebound after the new list is set.
        mAcquireAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAcquireUserResult(int code, MiGameUser user, String extra) {
        // A missing "acquire_code" extra yields -1 and is handled like ACQUIRE_USER_REQUEST; any
        // other code sets no result and leaves the Activity open.
        int acquireCode = mIntent.getIntExtra("acquire_code", -1);
        if (acquireCode == Constants.RequestCode.ACQUIRE_USER_REQUEST || acquireCode == -1) {
            // The caller reads the outcome from "code", "data" (the user) and "extra"; RESULT_OK
            // is set whatever value code has.
            Intent data = new Intent();
            data.putExtra("code", code);
            data.putExtra("data", user);
            data.putExtra("extra", extra);
            mContext.setResult(Activity.RESULT_OK, data);

            finishActivity(mContext);
        }
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
        // Channel id 0 and the loading text from the "migame_bind_loading" string are passed as
        // the waiting dialog's arguments.
        Bundle args = new Bundle();
        args.putInt("channelId", 0);
        args.putString("desc", ResourceHelper.getString(mContext, "migame_bind_loading"));
        // One WaitingFragment is created on first use and reused after that; setCancelable(false)
        // stops the user from dismissing it.
        if(waitingFragment == null){
            waitingFragment = new WaitingFragment();
            waitingFragment.setCancelable(false);
        }
        waitingFragment.setArguments(args);

        FragmentManager fm = mContext.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(waitingFragment, "waiting");
        // Allowing state loss lets the dialog be added even after the Activity has saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    private void dismissLoading() {
        // Does nothing if the loading dialog was never created.
        if (waitingFragment != null) {
            waitingFragment.dismissAllowingStateLoss();
        }
    }

}
