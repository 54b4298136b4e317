package com.peldadex.sdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.bean.UToken;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.device.DeviceUtils;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;
import com.peldadex.sdk.utils.tourist.TouristType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游客登录：在子线程请求 /user/touristLogin_v3（V3 登录模式），在主线程回调结果
 */
public class TouristLoginTask extends AsyncTask<Void, Void, UToken> {

    public interface OnLoginFinishedListener {
        void onResult(UToken token);
    }

    private OnLoginFinishedListener listener;

    public TouristLoginTask(OnLoginFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected UToken doInBackground(Void... params) {
        Log.d("PeldaDexSDK", "begin tourist login from xmgameserver...");
        return touristAuth();
    }

    @Override
    protected void onPostExecute(UToken token) {
        // Runs on the main thread, so the listener may touch views.
        Log.d("PeldaDexSDK", "tourist login finished, code:" + token.getCode());
        if (listener != null) {
            listener.onResult(token);
        }
    }

    /**
     * 游客认证，结果的解析与 PeldaDexProxy.auth 相同
     *
     * @return user，失败时为带错误码的 UToken
     */
    private UToken touristAuth() {
        try {
            // No type set yet (e.g. a visitor login started by the channel) counts as the default
            // tourist type.
            TouristType touristType = PeldaDexSDK.getInstance().getTouristType();
            String type = (touristType == null ? TouristType.DEFAULT : touristType).getType();

            Map<String, String> map = new HashMap<>();
            map.put("appID", "" + PeldaDexSDK.getInstance().getAppID());
            map.put("channelID", "" + PeldaDexSDK.getInstance().getCurrChannel());
            map.put("subChannelID", "" + PeldaDexSDK.getInstance().getSubChannel());
            map.put("touristType", type);
            // deviceStamp adds its own device fields to the map; the sign covers none of the
            // device fields.
            map.put("deviceID", DeviceUtils.sAndroidId);
            map.put("sdkVersionCode", PeldaDexSDK.getInstance().getSDKVersionCode());
            DeviceUtils.deviceStamp(map);
            map.put("channelConfigDescId", PeldaDexSDK.getInstance().getChannelConfigDescId());

            // The sign covers only appID, channelID and touristType, plus the app key. For
            // example: appID=1channelID=2touristType=<type> followed by the key.
            StringBuilder signText = new StringBuilder();
            signText.append("appID=").append("" + PeldaDexSDK.getInstance().getAppID());
            signText.append("channelID=").append(PeldaDexSDK.getInstance().getCurrChannel());
            signText.append("touristType=").append(type);
            signText.append(PeldaDexSDK.getInstance().getAppKey());

            String sign = EncryptUtils.md5(signText.toString()).toLowerCase();

            map.put("sign", sign);

            JSONObject result = PeldaDexHttpUtils.sendV3Post(PathConstants.getInstance().getTouristLoginUrl(), map);

            if (result != null) {
                Log.d("PeldaDexSDK", "The sign is " + sign + " The tourist login result state is " + result.optInt("state"));
            }

            UToken token = UToken.parseAuthResult(result);
            // XmToken is parsed only for a successful token.
            if (token != null && token.isSuc()) {
                XmToken.parse(result);
            }
            return token;
        } catch (Exception e) {
            Log.e("PeldaDexSDK", "xmgameserver tourist login exception.", e);
            e.printStackTrace();
        }
        // Any exception ends here with code -1.
        return new UToken(-1);
    }
}
