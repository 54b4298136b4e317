/*
 * Sends a platform password change through PFHttpHelper. On success it tells the IModifyView first
 * and then PlatformSdk with code 5. On failure it tells only the view.
 */
package com.xiaomi.mgp.sdk.platformsdk.presenter;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.mgp.sdk.platformsdk.PlatformSdk;
import com.xiaomi.mgp.sdk.platformsdk.utils.PFHttpHelper;
import com.xiaomi.mgp.sdk.platformsdk.view.IModifyView;

import org.json.JSONObject;

/**
 * 平台账号修改密码: POST /pf/modify {uid, oldPwd(md5), newPwd(md5), token}
 */
public class ModifyPresenter {

    private static final String URL_MODIFY = "/pf/modify";

    private Activity mActivity;
    private IModifyView mView;

    public ModifyPresenter(Activity activity, IModifyView view) {
        this.mActivity = activity;
        this.mView = view;
    }

    /**
     * @param newPwd  明文新密码
     * @param account 当前账号
     */
    public void submitModifyData(final JSONObject params, final String newPwd, final String account) {
        // params must already contain the uid, because the success path reads it back from the
        // request.
        PFHttpHelper.synPost(URL_MODIFY, params, new PFHttpHelper.IHttpListener() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                Log.d("PlatformSDK", "modify success-->" + account);
                // The uid comes from the request params and the message from the reply. The
                // plaintext newPwd goes to the view unchanged.
                mView.onModifySuccess(result.optString("msg"), newPwd, params.optString("uid"));
                PlatformSdk.getInstance().onModifyResult(5, result.optString("msg"));
            }

            @Override
            public void onFailed(int code, String result) {
                Log.d("PlatformSDK", "modify failed-->" + code);
                // PlatformSdk gets no modify result on failure.
                mView.onModifyFailed(result);
            }
        });
    }
}
