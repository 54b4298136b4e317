/*
 * Opens the customer service web page after fetching the user's account summary from the server.
 * startCustomerService calls queryExpenseData, which reads the app and channel ids and the login
 * token from PeldaDexSDK and stops with a toast if the user is not logged in. Otherwise it builds
 * the query and runs QueryExpenseTask. The task shows a progress dialog, performs the HTTP GET off
 * the main thread, and returns the "data" object or null. The callback merges the caller's game
 * info with the account fields into a cookie map and starts CommonWebActivity. A null result ends
 * in a toast.
 */
package com.peldadex.sdk.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 读取用户信息，并展示客户服务页面
 *
 */

public class UserDataManager {
    private static UserDataManager mInstance;

    /**
     * Lazily creates the instance under the class lock, which every call takes.
     */
    public static UserDataManager getInstance(){
        synchronized (UserDataManager.class){
            if(null == mInstance){
                synchronized (UserDataManager.class){
                    mInstance = new UserDataManager();
                }
            }
        }

        return mInstance;
    }

    private UserDataManager(){
        Log.d("PeldaDexSDK", "UserDataManager has been established");
    }

    /**
     * The currency is fixed to "CNY". The caller's params go only into the cookie map for the web
     * page and are not sent to the server.
     */
    public void startCustomerService(Activity context, final HashMap<String, String> params){
        queryExpenseData(context, "CNY", params);
    }

    /**
     * Static nested, so it holds no reference to the manager; it gets its context from
     * PeldaDexSDK.
     */
    static class QueryExpenseTask extends AsyncTask<String, Void, JSONObject>{
        private ProgressDialog progressDialog;
        private HashMap<String, String> params;

        public QueryExpenseTask(HashMap<String, String> params, OnQueryExpenseDataCallback callback){
            this.params = params;
            this.mCallback = callback;
        }

        /**
         * Runs on the main thread before doInBackground; the dialog is built with the SDK context,
         * not the calling activity.
         */
        protected void onPreExecute() {
            if(null == progressDialog){
                progressDialog = new ProgressDialog(PeldaDexSDK.getInstance().getContext());
            }

            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject data = null;
            // Only "state" equal to 1 yields the "data" object. Any other state is logged and
            // gives null, and any exception gives null too, such as a null response, bad JSON or a
            // missing key.
            String response = PeldaDexHttpUtils.httpGet(PathConstants.getInstance().getUserDetailsUrl(), params, true);
            try {
                JSONObject json = new JSONObject(response);
                int state = json.getInt("state");
                if(state == 1){
                    data = json.getJSONObject("data");
                }else{
                    Log.d("PeldaDexSDK", "add server failed. the state is " + state);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return data;
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            // The dialog is dismissed before the callback, so the web page or toast appears after
            // it is gone.
            if(progressDialog != null){
                progressDialog.dismiss();
            }

            if(mCallback != null){
                // The message is always "finished"; callers must use a null data to detect
                // failure.
                mCallback.onQueryFinished(data, "finished");
            }
        }

        /**
         * Assigned in the constructor; a null callback means the result is discarded.
         */
        private OnQueryExpenseDataCallback mCallback;
    }
    private void queryExpenseData(final Activity context, String currency, final HashMap<String, String> gameInfos){

        // Channel values are read on each call, so they reflect the SDK state at that moment.
        long appID = PeldaDexSDK.getInstance().getAppID();
        int currchannel = PeldaDexSDK.getInstance().getCurrChannel();
        int subchannel = PeldaDexSDK.getInstance().getSubChannel();
        String channelDesc = PeldaDexSDK.getInstance().getChannelConfigDescId();
        // A missing token, or one whose isSuc is false, stops here with a toast and sends no
        // request.
        if(null == PeldaDexSDK.getInstance().getUToken() || !PeldaDexSDK.getInstance().getUToken().isSuc()) {
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "User error,please try relogin",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String userId = PeldaDexSDK.getInstance().getUToken().getUserID();
        String token = PeldaDexSDK.getInstance().getUToken().getToken();

        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("appID", String.valueOf(appID));
        queryParams.put("channelID", String.valueOf(currchannel));
        queryParams.put("subChannelID", String.valueOf(subchannel));
        // String.valueOf turns a null description into the text "null" rather than omitting the
        // key.
        queryParams.put("channelConfigDescId", String.valueOf(channelDesc));
        queryParams.put("userID", userId);
        queryParams.put("token", token);
        queryParams.put("currencyType", currency);
        // execute passes no arguments; doInBackground uses only the params given to the
        // constructor.
        new QueryExpenseTask(queryParams, new OnQueryExpenseDataCallback() {
            @Override
            public void onQueryFinished(JSONObject data, String msg) {
                if(data == null){
                    Toast.makeText(PeldaDexSDK.getInstance().getContext(), "query info failed,please try again",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // optString returns an empty string for a missing key, so the cookie still gets
                // all four fields.
                String createTime = data.optString("createTime");
                String lastLoginTime = data.optString("lastLoginTime");
                String lastPayTime = data.optString("lastPayTime");
                String allPayMoney = data.optString("allPayMoney");

                // A copy, so the caller's map is not changed. Server fields overwrite game info
                // with the same key; for example, a "uid" in gameInfos is replaced by the token's
                // user id.
                HashMap<String, String> extra = new HashMap<>(gameInfos);
                extra.put("uid", PeldaDexSDK.getInstance().getUToken().getUserID());

                extra.put("createtime", createTime);
                extra.put("money", allPayMoney);
                extra.put("recentlogin", lastLoginTime);
                extra.put("recentpay", lastPayTime);

                Log.d("PeldaDexSDK", "insert cookie for Customer service -->" + extra.toString());

                // Launched from the activity passed to startCustomerService.
                Intent intent = new Intent(context, CommonWebActivity.class);
                intent.putExtra("url", PathConstants.getInstance().openPageIMService());
                intent.putExtra("cookie", extra);
                intent.putExtra("toolbar", true);
                context.startActivity(intent);
            }
        }).execute();
    }

    /**
     * Called on the main thread from onPostExecute, with data null on any failure.
     */
    public interface OnQueryExpenseDataCallback{
        void onQueryFinished(JSONObject data, String msg);
    }
}
