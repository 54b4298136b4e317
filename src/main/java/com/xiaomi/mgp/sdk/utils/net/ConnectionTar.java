/*
 * Replaces the base execute with a plain flow that has no V3 or token handling: it posts through
 * doPost, and a reply code of 0 is reported to the listener as code 1 with the whole response
 * object. The three hooks return null because this flow never calls them.
 */
package com.xiaomi.mgp.sdk.utils.net;

import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionTar extends Connection {

    @Override
    public RequestResult execute(JSONObject requestData, boolean needEncrypted) {
        RequestResult requestResult = doPost(requestData, needEncrypted);
        if (requestResult.getStatus() != NetworkSuccessStatus.OK) {
            setResult(requestResult.getResponseCode(), null, "failed");
            return requestResult;
        }
        try {
            JSONObject jo = new JSONObject(requestResult.getContent());
            int code = jo.optInt("code");
            if (code != 0) {
                setResult(code, null, "failed");
            } else {
                setResult(1, jo, "success");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestResult;
    }

    @Override
    public String createV3RequestParams(JSONObject requestData) {
        return null;
    }

    @Override
    public RequestResult refreshToken2Token() {
        return null;
    }

    @Override
    public String parseV3Response(String content) {
        return null;
    }
}
