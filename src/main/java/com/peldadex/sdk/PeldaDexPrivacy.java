/*
 * Drives the privacy-consent flow and opens the SDK's help web pages. showPrivacy skips the dialog
 * when a stored flag says consent was already recorded; otherwise it shows PrivacyDialog with this
 * singleton as its listener. The dialog callbacks report a result code through
 * PeldaDexSDK.onPrivacyResult, and agreeing or confirming also posts a signed request on the SDK
 * thread pool, whose server answer sets the stored flag. The page openers start CommonWebActivity
 * with a URL and a map of app and user parameters. mContext and mUrl are overwritten by each call,
 * so the callbacks use whatever the last show or open call left.
 */
package com.peldadex.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.dialog.PrivacyDialog;
import com.peldadex.sdk.utils.EncryptUtils;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PeldaDexPrivacy implements PrivacyDialog.IPrivacyListener {

    /**
     * Privacy page URL. Only showPrivacy sets it, and privacyBrowsed refuses to open a page while
     * it is still null.
     */
    private String mUrl;

    /**
     * Context from the latest open or show call. privacyBrowsed starts its activity from it, so it
     * must still be usable when the dialog's browse action fires.
     */
    private Context mContext;

    private static PeldaDexPrivacy mInstance;

    /**
     * Creates the single instance on first use. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static PeldaDexPrivacy getInstance() {
        if(mInstance == null){
            synchronized (PeldaDexPrivacy.class){
                if(mInstance == null){
                    mInstance = new PeldaDexPrivacy();
                }
            }
        }
        return mInstance;
    }

    private PeldaDexPrivacy(){}
    
    /**
     * Needs a logged-in user token. Without one it shows a toast on the SDK's own context and
     * starts nothing.
     */
    public void openFeedback(Context cxt) {
        if(PeldaDexSDK.getInstance().getUToken() == null){
            Toast.makeText(PeldaDexSDK.getInstance().getContext(), "please login first", Toast.LENGTH_SHORT).show();
            return;
        }
        this.mContext = cxt;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("url", PathConstants.getInstance().openPageFeedback());
        // The "cookie" extra carries the HashMap from getAttachParams, which fits putExtra because
        // HashMap is Serializable.
        intent.putExtra("cookie", getAttachParams());
        mContext.startActivity(intent);
    }

    public void openFAQ(Context cxt) {
        this.mContext = cxt;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("url", PathConstants.getInstance().openPageFAQ());
        intent.putExtra("cookie", getAttachParams());
        mContext.startActivity(intent);
    }

    public void openContactUs(Context cxt) {
        this.mContext = cxt;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        // Contact-us sends only appId and language, unlike the other pages, and needs no login.
        intent.putExtra("cookie", getContactUsParams());
        intent.putExtra("url", PathConstants.getInstance().openPageContactUs());
        mContext.startActivity(intent);
    }

    public void showPrivacy(Context cxt, int type, boolean isCancelable) {
        // A true flag means an earlier submission got code 200. The listener then gets 1018 at
        // once, and no dialog or expose event happens.
        if (SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getContext())
                .getBoolean("peldadex_sdk_privacy_state", false)) {
                PeldaDexSDK.getInstance().onPrivacyResult(1018, "user already agree privacy");
        } else{
            mContext = cxt;
            // Stored before the dialog shows so that privacyBrowsed can open the same page from
            // inside the dialog.
            this.mUrl = PathConstants.getInstance().openPagePrivacy();
            PrivacyDialog dialog = new PrivacyDialog(cxt, type, isCancelable);
            dialog.setDialogListener(this);
            dialog.show();
            String ePrivacyPop = "165.44.0.1.2449";
            // The expose event is tracked only after a dialog is actually shown.
            Analytics.track(BeanFactory.createExpose(ePrivacyPop));
        }
    }
    
    public void openPrivacyDetails(Context cxt){
        mContext = cxt;
        Intent intent = new Intent(mContext, CommonWebActivity.class);
        intent.putExtra("url", PathConstants.getInstance().openPagePrivacy());
        intent.putExtra("cookie", getAttachParams());
        mContext.startActivity(intent);
    }


    @Override
    public void privacyDisagreed(PrivacyDialog dialog) {
        Analytics.track(BeanFactory.createClick("165.44.0.1.2510"));
        if (dialog != null) dialog.dismiss();
        // Writing false means the next showPrivacy call shows the dialog again.
        SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getContext()).putBoolean(
                "peldadex_sdk_privacy_state", false);
        PeldaDexSDK.getInstance().onPrivacyResult(1019, "user disagree privacy");
    }

    @Override
    public void privacyAgreed(PrivacyDialog dialog) {
        Analytics.track(BeanFactory.createClick("165.44.0.1.2509"));
        if (dialog != null) dialog.dismiss();
        // The result is reported before the submission starts, so the listener hears of consent
        // even if the later request fails and the flag stays false.
        PeldaDexSDK.getInstance().onPrivacyResult(1018, "user agree privacy");
        submitPrivacyData("Agreed");
    }

    @Override
    public void privacyConfirmed(PrivacyDialog dialog) {
        // Same as privacyAgreed, except that no click event is tracked and the code is 1017.
        if (dialog != null) dialog.dismiss();
        PeldaDexSDK.getInstance().onPrivacyResult(1017, "user confirm privacy");
        submitPrivacyData("Confirmed");
    }

    @Override
    public void privacyCancelled(PrivacyDialog dialog) {
        // Leaves the stored flag untouched, so an earlier recorded consent survives a cancel.
        if (dialog != null) dialog.dismiss();
        PeldaDexSDK.getInstance().onPrivacyResult(1019, "user cancel privacy");
    }

    @Override
    public void privacyBrowsed(PrivacyDialog dialog) {
        Analytics.track(BeanFactory.createClick("165.44.0.1.2508"));
        // The dialog is not dismissed here, so it stays open behind the web page.
        if (mUrl == null) {
            Toast.makeText(mContext, "please set privacy url first", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mContext != null && mUrl != null) {
			Intent intent = new Intent(mContext, CommonWebActivity.class);
			intent.putExtra("url", mUrl + "");
			intent.putExtra("cookie", getAttachParams());
			mContext.startActivity(intent);
		}
    }

    private void submitPrivacyData(String action) {
        // Without a token nothing is sent and the flag is not written, so consent is asked for
        // again on the next showPrivacy.
        if (PeldaDexSDK.getInstance().getUToken() == null) {
            Log.e("PeldaDexSDK", "SubmitPrivacy PLEASE LOGIN FIRST! [" + action + "]");
            return;
        }

        final long appID = PeldaDexSDK.getInstance().getAppID();
        final String uid = PeldaDexSDK.getInstance().getUToken().getUserID();
        final String token = PeldaDexSDK.getInstance().getUToken().getToken();
        
        Map<String, String> pMap = new HashMap<>();
        pMap.put("token", token);
        pMap.put("userId", uid);
        pMap.put("appId", appID+"");
        // The signature is the MD5 of this object's JSON text, and that same object is handed to
        // the post.
        final JSONObject params = new JSONObject(pMap);

        final String sign = EncryptUtils.md5(params.toString());
        if (TextUtils.isEmpty(sign)) {
            Log.e("PeldaDexSDK", "SubmitPrivacy Encrypt Error SIGN CANNOT BE NULL");
            return;
        }

        // The signature is appended straight onto the submit URL, with no separator added here.
        final String urlStr = PathConstants.getInstance().getSubmitPrivacyUrl()+sign;
        Log.d("PeldaDexSDK", "submit privacy start");
        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                String result = PeldaDexHttpUtils.synJsonPost(urlStr, params);
                boolean submitted = false;
                // An empty response, unparseable JSON or any code other than 200 leaves submitted
                // false.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        submitted = code == 200;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                Log.d("PeldaDexSDK", "submit privacy completed");
                // Runs on a pool thread, so the flag is written after privacyAgreed has already
                // returned. A failed request writes false rather than keeping an older value.
                SharedPreferenceUtil.getInstance(PeldaDexSDK.getInstance().getContext())
                        .putBoolean("peldadex_sdk_privacy_state", submitted);
            }
        });
    }

    private HashMap<String, String> getContactUsParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "" + PeldaDexSDK.getInstance().getAppID());
        params.put("language", getLang());
        return params;
    }

    private HashMap<String, String> getAttachParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "" + PeldaDexSDK.getInstance().getAppID());
        // A missing channel id or token becomes an empty string, so every key is present. Area,
        // role and nickname are fixed placeholders.
        params.put("channelId", PeldaDexSDK.getInstance().getChannelConfigDescId() == null ? "":PeldaDexSDK.getInstance().getChannelConfigDescId());
        params.put("token", PeldaDexSDK.getInstance().getUToken() == null ? "":PeldaDexSDK.getInstance().getUToken().getToken());
        params.put("userId", PeldaDexSDK.getInstance().getUToken() == null ? "":PeldaDexSDK.getInstance().getUToken().getUserID());
        params.put("language", getLang());
        params.put("areaId", "unknown");
        params.put("roleId", "unknown");
        params.put("nickName", "unknown");
        // Only the key names are logged, not the token or user values.
        Log.d("PeldaDexSDK", "attach params-->"+params.keySet());
        return params;
    }

    /**
     * Builds a language-country tag: English in the United States gives "en-US", and a locale with
     * no country gives "en-".
     */
    private String getLang() {
        Locale locale;
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // one. Older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = PeldaDexSDK.getInstance().getContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = PeldaDexSDK.getInstance().getContext().getResources().getConfiguration().locale;
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
