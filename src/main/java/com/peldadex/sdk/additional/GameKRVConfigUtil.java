/*
 * Fetches a JSON configuration for the current app id from the KRV config endpoint on the shared
 * thread pool and hands it to a listener on the main thread. getKrvConfig only submits a
 * RequestKrvConfig task. That task builds the GET URL, checks the transport status and the state
 * field, and passes the data object on as a string.
 */
package com.peldadex.sdk.additional;

import android.app.Activity;
import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.additional.listener.PeldaDexKrvConfigListener;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GameKRVConfigUtil {

    private static GameKRVConfigUtil sInstance;
    private static final String TAG = "PeldaDexSDK_KRV";

    public static GameKRVConfigUtil getInstance(){
        if(sInstance == null){
            synchronized (GameKRVConfigUtil.class){
                if(sInstance == null){
                    sInstance = new GameKRVConfigUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns at once; the result arrives later through PeldaDexSDK.runOnMainThread.
     */
    public void getKrvConfig(Activity activity, PeldaDexKrvConfigListener listener){
        PeldaDexUtils.getThreadPool().submit(new RequestKrvConfig(listener));
    }

    class RequestKrvConfig implements Runnable{

        /**
         * The listener is held weakly: if the caller keeps no other reference, it may be collected
         * and the result is then dropped without notice.
         */
        private WeakReference<PeldaDexKrvConfigListener> mListener;

        RequestKrvConfig(PeldaDexKrvConfigListener listener){
            mListener = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            try{
                String url = PathConstants.getInstance().getKrvConfigUrl();
                StringBuffer stringBuffer = new StringBuffer();
                // Example: a base url U and app id 42 give the request URL U?appID=42.
                stringBuffer.append(url+"?");
                stringBuffer.append("appID="+PeldaDexSDK.getInstance().getAppID());
                Connection conn = new Connection(stringBuffer.toString());
                Log.i(TAG, "KRV config request url: "+stringBuffer.toString());
                RequestResult result = conn.execute();
                if(result == null || result.getStatus() != NetworkSuccessStatus.OK){
                    Log.i(TAG, "KRV, result is fail");
                    setResult(2, new JSONObject().toString());
                    return;
                }
                String content = result.getContent();
                JSONObject rootJson = new JSONObject(content);
                int state = rootJson.optInt("state");
                if(1 != state){
                    Log.i(TAG, "KRV config error: state != 1");
                    setResult(2, new JSONObject().toString());
                    return;
                }
                // Error paths send code 2 with the string {}, except a missing or empty data
                // object, which sends null, so listeners must handle both.
                JSONObject jsonData = rootJson.optJSONObject("data");
                if(jsonData == null || jsonData.length() <= 0){
                    Log.i(TAG, "KRV config error: data is null");
                    setResult(2, null);
                    return;
                }else{
                    setResult(1, jsonData.toString());
                    return;
                }
            }catch (Throwable throwable){
                throwable.printStackTrace();
                Log.i(TAG, "KRV config result exception");
                setResult(2, new JSONObject().toString());
                return;
            }
        }

        private void setResult(final int errCode, final  String config){
            PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(mListener.get() != null){
                        mListener.get().onResult(errCode, config);
                    }
                }
            });
        }
    }
}
