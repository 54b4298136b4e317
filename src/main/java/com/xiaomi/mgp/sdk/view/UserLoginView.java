/*
 * Builds the login screen: a close button, a horizontal row with one entry per registered login
 * plugin, and a one-row list for phone-number sign-in. Each click closes the hosting activity
 * first and then reports to UserLoginPresenter, either as a cancel or as a login with the chosen
 * type. Which entries appear comes from MiGameSdk's plugin map and its enabled login-type list.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.constants.Constants;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.adapter.SignInAdapter;
import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.presenter.UserLoginPresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLoginView extends BaseView implements IUserLoginView {
    private LinearLayout mSignContainerRootLayout;
    private RecyclerView thirdsContainer;
    private ListView signInContainer;

    private UserLoginAdapter mUserAdapter;
    private LoginItemDecoration mItemDecoration;

    private UserLoginPresenter mLoginPresenter;

    private TextView titleView;
    private LinearLayout mLineView;
    private ImageView closeBtn;

    /**
     * The layout is inflated and listeners are registered before the constructor assigns
     * mLoginPresenter. The listeners read the field only when clicked, so they use whatever
     * presenter is assigned at that moment.
     */
    public UserLoginView(Activity context, Intent data) {
        super(context, data);
        initView();
        mLoginPresenter = new UserLoginPresenter(this);
    }

    private void initView() {
        this.setGravity(Gravity.CENTER);
        // The layout is looked up by its resource name through ResourceHelper and inflated into
        // this view as its parent.
        int id = ResourceHelper.getIdentifier(mContext, "R.layout.mp_layout_login_new");
        View view = LayoutInflater.from(mContext).inflate(id, this);
        mLineView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.login_sign_container_line"));
        closeBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_login_new_close"));
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finishActivity(mContext);
                mLoginPresenter.onUserCancel();
            }
        });

        List<UserLoginModel> thirdDatas = getLoginThirdConfigs();
        // The divider line is shown only when at least one third-party login exists. With an empty
        // plugin map the list is empty and the line is GONE.
        mLineView.setVisibility(thirdDatas.size() > 0 ? VISIBLE : GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        UserLoginAdapter adapter = new UserLoginAdapter(mContext, thirdDatas);
        mItemDecoration = new LoginItemDecoration(mContext);
        // The decoration is told the item count so that its spacing matches the number of icons in
        // the row.
        mItemDecoration.resetLayout(thirdDatas.size());

        thirdsContainer = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_login_third_container"));
        thirdsContainer.setAdapter(adapter);
        thirdsContainer.setLayoutManager(linearLayoutManager);

        thirdsContainer.addItemDecoration(mItemDecoration);
        // The adapter passes back the plugin type of the tapped icon, and that type goes straight
        // to the presenter.
        adapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {
            @Override
            public void onItemClick(int type) {
                finishActivity(mContext);
                mLoginPresenter.onUserLogin(type, true);
            }
        });


        mSignContainerRootLayout = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.login_sign_container_root"));
        SignInAdapter signAdapter = new SignInAdapter(getContext(), getSignInConfigs());
        signInContainer = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.lv_login_sign_container"));
        signInContainer.setAdapter(signAdapter);
        // The list holds a single row, so any tap ignores position and always requests phone
        // sign-in.
        signInContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                finishActivity(mContext);
                // 23 is the one-tap phone number sign-in type
                mLoginPresenter.onUserLogin(Constants.USER_SIGN_IN_PHONE, true);
            }
        });
        // The phone section appears only if the SDK's login-type list contains the phone type in
        // string form. This is checked separately from the plugin map used for the icon row.
        mSignContainerRootLayout.setVisibility(MiGameSdk.getInstance().getLoginTypes().contains(String.valueOf(Constants.USER_SIGN_IN_PHONE)) ? VISIBLE : GONE);
        mLoginPresenter = new UserLoginPresenter(this);
    }

    /**
     * Builds one model per key in the plugin map, skipping the phone type because that type has
     * its own list row. The order follows the map's key iteration order.
     */
    private List<UserLoginModel> getLoginThirdConfigs() {
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        List<UserLoginModel> datas = new ArrayList<>();
        for (Integer type : userPlugins.keySet()) {
            if (type == Constants.USER_SIGN_IN_PHONE) {
                continue;
            }

            datas.add(new UserLoginModel(type));
        }
        return datas;
    }

    /**
     * Builds the data for the single phone row: a drawable id under "icon" and the title text,
     * which reads "one-tap sign-in with this device's number".
     */
    private ArrayList<HashMap<String, Object>> getSignInConfigs() {
        ArrayList<HashMap<String, Object>> datas = new ArrayList<>();
        HashMap<String, Object> data = new HashMap<>();
        data.put("icon", R.drawable.migame_sign_in_mobile);

        data.put("title", "本机号码一键登入");
        datas.add(data);
        return datas;
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refresh(List<UserLoginModel> userLoginModels) {
        // Ignores the given models and only writes a debug log, so the screen keeps the content it
        // built in initView.
        Log.d("MiGameSDK", "useless refresh!!!");
    }
}
