/*
 * Redeems a gift code with the server and reports the outcome to a listener on the UI thread.
 * exchange checks its input and stores the listener and a weak reference to the activity in the
 * shared singleton. It then posts a request on the SDK thread pool carrying the token, user, app,
 * channel, APK signature and code. Every outcome goes through setResult, which switches to the
 * activity's UI thread. Server state 1 with a non-empty product list is success, any other server
 * state is passed through as the error code, and local failures use 2.
 */
package com.peldadex.sdk.additional;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.additional.listener.PeldaDexGiftCodeListener;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.SignatureUtils;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:兑换礼品码
 */
public class GiftCodeUitl {
    private static final String TAG = "GiftCodeUitl";
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the
     * listener and activity fields.
     */
    private static GiftCodeUitl sInstance;
    /**
     * Held weakly so a pending request does not keep the activity alive; if it has been collected,
     * setResult drops the result and no callback fires.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Replaced on each exchange call, so a request still running delivers to whichever listener
     * was stored last.
     */
    private PeldaDexGiftCodeListener mListener;

    private GiftCodeUitl() {
    }

    public static GiftCodeUitl getInstance() {
        if (sInstance == null) {
            sInstance = new GiftCodeUitl();
        }

        return sInstance;
    }

    /**
     * Returns at once and reports later through the listener. With a null listener nothing
     * happens; with a null activity the listener is stored but no request is made and no callback
     * fires.
     */
    public void exchange(Activity act, final String giftCode, final PeldaDexGiftCodeListener listener) {
        if (listener == null) {
            Log.i(TAG, "PeldaDexGiftCodeListener is null");
            return;
        }

        mListener = listener;
        if (act == null) {
            return;
        }

        mActivity = new WeakReference<>(act);

        // An empty or null code fails with 2 before any network work.
        if (TextUtils.isEmpty(giftCode)) {
            Log.i(TAG, "exchange, Activity is null");
            setResult(2);
            return;
        }

        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    XmToken xmToken = XmToken.getInstance();
                    if (xmToken == null) {
                        Log.i(TAG, "exchange, XmToken is null");
                        setResult(2);
                        return;
                    }

                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("token", xmToken.getServerToken());
                    paramMap.put("userID", "" + xmToken.getUserId());
                    paramMap.put("appID", "" + PeldaDexSDK.getInstance().getAppID());
                    paramMap.put("channelID", "" + PeldaDexSDK.getInstance().getCurrChannel());
                    paramMap.put("apkSign", SignatureUtils.getSignatureMD5(PeldaDexSDK.getInstance().getApplication()));
                    paramMap.put("giftCode", giftCode);

                    // A null response is reported as failure 2.
                    JSONObject resultObj = PeldaDexHttpUtils.sendV3Post(PathConstants.getInstance().getGiftCodeUrl(), paramMap);

                    if (resultObj == null) {
                        setResult(2);
                        Log.i(TAG, "exchange, result is null");
                        return;
                    }

                    // optInt yields 0 when state is missing, so such a response reaches
                    // onFailed(0).
                    int state = resultObj.optInt("state");
                    if (state != 1) {
                        setResult(state);
                        Log.i(TAG, "exchange, result is null");
                        return;
                    }

                    JSONArray productList = resultObj.optJSONArray("productList");
                    List<GiftCodeInfo> proList = GiftCodeInfo.getGiftCodeInfoList(productList);

                    // A success state whose product list is missing or empty still counts as
                    // failure 2.
                    if (proList == null || proList.size() <= 0) {
                        setResult(2);
                        Log.i(TAG, "exchange, result proList is null");
                        return;
                    }

                    setResult(1, proList);
                } catch (Throwable t) {
                    t.printStackTrace();
                    setResult(2);
                    Log.i(TAG, "exchange, request exception");
                }
            }
        });
    }

    private void setResult(int errcode) {
        setResult(errcode, null);
    }

    /**
     * Code 1 calls onSuccess with infos; any other code calls onFailed with it. mListener is read
     * when the UI runnable runs, not when the request was sent.
     */
    private void setResult(final int errcode, final List<GiftCodeInfo> infos) {
        if (mActivity != null && mActivity.get() != null) {
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener == null) {
                        return;
                    }

                    if (errcode == 1) {
                        mListener.onSuccess(infos);
                    } else {
                        mListener.onFailed(errcode);
                    }
                }
            });
        }
    }
}
