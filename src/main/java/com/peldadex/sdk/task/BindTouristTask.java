package com.peldadex.sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游客绑定正式账号：在子线程请求 /user/touristBind_v3（V3 token 模式），在主线程回调结果。
 * 服务器拒绝绑定（账号已注册过本游戏）时返回 code 1002。
 */
public class BindTouristTask extends AsyncTask<Void, Void, UToken> {

    public interface OnBindTouristLoginListener {
        void onResult(UToken token);
    }

    private String userId;
    private String channelInfo;
    private OnBindTouristLoginListener listener;

    /**
     * @param userId      当前游客的用户id
     * @param channelInfo 渠道账号信息，如 {"sid":"...","token":"..."}
     * @param listener    结果回调
     */
    public BindTouristTask(String userId, String channelInfo, OnBindTouristLoginListener listener) {
        this.userId = userId;
        this.channelInfo = channelInfo;
        this.listener = listener;
    }

    @Override
    protected UToken doInBackground(Void... params) {
        Log.d("PeldaDexSDK", "begin bind tourist from xmgameserver...");
        return bindTourist();
    }

    @Override
    protected void onPostExecute(UToken token) {
        // Runs on the main thread, so the listener may touch views.
        Log.d("PeldaDexSDK", "bind tourist finished, code:" + token.getCode());
        if (listener != null) {
            listener.onResult(token);
        }
    }

    /**
     * 绑定，结果的解析与 PeldaDexProxy.auth 相同
     *
     * @return user，失败时为带错误码的 UToken
     */
    private UToken bindTourist() {
        try {
            Map<String, String> map = new HashMap<>();
            // The "" + forms turn the ids into strings. subChannelID, sdkVersionCode and
            // channelConfigDescId are sent but are not part of the sign.
            map.put("appID", "" + PeldaDexSDK.getInstance().getAppID());
            map.put("channelID", "" + PeldaDexSDK.getInstance().getCurrChannel());
            map.put("subChannelID", "" + PeldaDexSDK.getInstance().getSubChannel());
            map.put("userID", userId);
            map.put("extension", channelInfo);
            map.put("sdkVersionCode", PeldaDexSDK.getInstance().getSDKVersionCode());
            map.put("channelConfigDescId", PeldaDexSDK.getInstance().getChannelConfigDescId());

            // The key=value pairs are in fixed alphabetical key order with no separators, then the
            // app key. For example: appID=1channelID=2extension={...}userID=9 followed by the key.
            StringBuilder signText = new StringBuilder();
            signText.append("appID=").append("" + PeldaDexSDK.getInstance().getAppID());
            signText.append("channelID=").append(PeldaDexSDK.getInstance().getCurrChannel());
            signText.append("extension=").append(channelInfo);
            signText.append("userID=").append(userId);
            signText.append(PeldaDexSDK.getInstance().getAppKey());

            // This is the lowercase hex MD5 of that text. The server must build the same string,
            // so the order and fields must not change.
            String sign = EncryptUtils.md5(signText.toString()).toLowerCase();

            map.put("sign", sign);

            JSONObject result = PeldaDexHttpUtils.sendV3Post(PathConstants.getInstance().getTouristBindUrl(), map);

            if (result != null) {
                Log.d("PeldaDexSDK", "The sign is " + sign + " The bind tourist result state is " + result.optInt("state"));
            }

            UToken token = UToken.parseAuthResult(result);
            if (token != null) {
                try {
                    // The channel token inside channelInfo becomes the SDK session. Malformed JSON
                    // only skips this step; the token is still returned.
                    JSONObject json = new JSONObject(channelInfo);
                    token.setSdkUserSession(json.optString("token"));
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // XmToken is parsed only on success, so a refused bind (code 1002) skips it.
                if (token.isSuc()) {
                    XmToken.parse(result);
                }
            }
            return token;
        } catch (Exception e) {
            Log.e("PeldaDexSDK", "xmgameserver bind tourist exception.", e);
            e.printStackTrace();
        }
        // Any exception ends here with code -1.
        return new UToken(-1);
    }
}
