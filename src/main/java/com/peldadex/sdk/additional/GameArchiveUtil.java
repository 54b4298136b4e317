/*
 * Uploads and downloads a player's game save through the SDK server, running each request on the
 * shared thread pool and reporting on the UI thread. save encrypts the archive text with AES-CBC
 * under the token's key and Base64-encodes it. It then asks the server for a presigned upload
 * link, PUTs the content with its MD5, and notifies the server of the stored object name. load
 * asks for the latest archive's name, key and presigned download link, then GETs, decrypts and
 * wraps the result in a GameArchiveInfo. A busy flag for each direction rejects overlapping calls
 * until saveResult or loadResult clears it.
 */
package com.peldadex.sdk.additional;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.additional.listener.PeldaDexLoadArchiveListener;
import com.peldadex.sdk.additional.listener.PeldaDexSaveArchiveListener;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.AESEncryption;
import com.peldadex.sdk.utils.Base64;
import com.peldadex.sdk.utils.MD5;
import com.peldadex.sdk.utils.SignatureUtils;
import com.peldadex.sdk.utils.PeldaDexHttpUtils;
import com.peldadex.sdk.utils.XmToken;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameArchiveUtil {

    private static GameArchiveUtil sInstance;
    private GameArchiveInfo mGameArchiveInfo;
    private PeldaDexSaveArchiveListener mSaveListener;
    private WeakReference<Activity> mSaveActivity;
    private PeldaDexLoadArchiveListener mLoadListener;
    private WeakReference<Activity> mLoadActivity;

    /**
     * Set just before a save task is submitted and cleared only in saveResult, so every exit of
     * the task must go through saveResult or later saves keep getting the busy toast.
     */
    private boolean saveStatus = false;
    private boolean loadStatus = false;

    private static final String TAG = "GameArchiveUtil";
    public static final String TEST = "3528de916fdbc25e1646a9c8b55bbc4a";

    private GameArchiveUtil(){}

    public static GameArchiveUtil getInstance(){
        if(sInstance == null){
            sInstance = new GameArchiveUtil();
        }
        return sInstance;
    }


    /**
     * The listener receives 1 on success and 2 for any local or transport failure. When the notify
     * call returns a state other than 1, it receives that server state instead.
     */
    public void save(final Activity activity, GameArchiveInfo gameArchiveInfo, PeldaDexSaveArchiveListener listener){
        if(saveStatus){
            showToast(activity, "上传中，请稍后再试...");
            return;
        }
        // A null listener or null activity ends the call with no callback at all, since saveResult
        // needs the activity to reach the UI thread.
        if(listener == null){
            Log.i(TAG, "save, listener is null");
            return;
        }
        mSaveListener = listener;

        if(activity == null){
            Log.i(TAG, "save, activity is null");
            return;
        }
        mSaveActivity = new WeakReference<>(activity);

        // This is checked after the activity is stored, so saveResult can still deliver code 2.
        if(gameArchiveInfo == null){
            Log.i(TAG, "save, gameArchiveInfo is null");
            saveResult(2);
            return;
        }
        // The background task reads the archive from this field, not the parameter; saveStatus
        // keeps a later call from replacing it while an upload runs.
        mGameArchiveInfo = gameArchiveInfo;

        saveStatus = true;
        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try{
                    // 1. check token
                    XmToken xmToken = XmToken.getInstance();
                    if(xmToken == null){
                        Log.i(TAG, "save, XmToken is null");
                        saveResult(2);
                        return;
                    }

                    // 2. aes content
                    String fileDataStr = mGameArchiveInfo.getFileDataStr();
                    // Text is preferred; only when it is null or empty are the raw bytes turned
                    // into a String with the default charset, and missing or empty bytes end with
                    // code 2.
                    if(TextUtils.isEmpty(fileDataStr)){
                        Log.i(TAG, "save, fileDataStr is null");
                        byte[] fileData = mGameArchiveInfo.getFileData();
                        if(fileData == null || fileData.length <= 0){
                            Log.i(TAG, "save, fileData is null");
                            saveResult(2);
                            return;
                        }else{
                            fileDataStr = new String(fileData);
                        }
                    }
                    // The key is the token's AES key string as bytes. This Base64 ciphertext is
                    // hashed for the link request and again for the content-md5 header, and it is
                    // also the PUT body, so all three must come from this same string.
                    String aesContentBase64Str = Base64.encode(AESEncryption.Encrypt_CBC(fileDataStr, XmToken.getInstance().getAesKey().getBytes()));
                    // 3. get link
                    String link = getArchiveLink(mGameArchiveInfo.getFileName(), aesContentBase64Str);
                    if(TextUtils.isEmpty(link)){
                        Log.i(TAG, "save, archiveLink is null");
                        saveResult(2);
                        return;
                    }
                    // 4. upload archive game data
                    String contentMD5 = MD5.getMD5(aesContentBase64Str);
                    HashMap<String, String> header = new HashMap<>();
                    header.put("content-md5", contentMD5);
                    // A null response means the PUT failed; a non-null body is parsed as JSON, and
                    // a parse error lands in the catch with code 2.
                    String archiveRemote = PeldaDexHttpUtils.sendPut(link, header, aesContentBase64Str);
                    if(archiveRemote == null){
                        Log.i(TAG, "archive, archiveRemote result is null");
                        saveResult(2);
                        return;
                    }
                    // 5. notify service
                    JSONObject jsonObject = new JSONObject(archiveRemote);
                    // optString gives an empty string when objectName is absent, and that empty id
                    // is still sent to the notify call.
                    String objectName = jsonObject.optString("objectName");
                    Log.i(TAG, "archive, objectName -> "+objectName);
                    Map<String, String> notfyParams = new HashMap<>();
                    notfyParams.put("appID", ""+PeldaDexSDK.getInstance().getAppID());
                    notfyParams.put("userID", ""+XmToken.getInstance().getUserId());
                    notfyParams.put("token", XmToken.getInstance().getServerToken());
                    notfyParams.put("objectId", objectName);
                    String archiveNotify = PathConstants.getInstance().getNewhadStoreGameArchiveV3();
                    JSONObject archiveRemoteResultJson = PeldaDexHttpUtils.sendV3Post(archiveNotify, notfyParams);
                    if(archiveRemoteResultJson == null){
                        saveResult(2);
                        Log.i(TAG, "notify, result is null");
                        return;
                    }
                    // optInt returns 0 when state is absent, so a reply without state reaches the
                    // listener as code 0.
                    int state = archiveRemoteResultJson.optInt("state");
                    if(state != 1){
                        saveResult(state);
                        Log.i(TAG, "notify, result is null");
                        return;
                    }else{
                        saveResult(1);
                        return;
                    }
                }catch(Throwable throwable){
                    throwable.printStackTrace();
                    saveResult(2);
                    Log.i(TAG, "notify, request exception");
                }
            }
        });
    }

    /**
     * Returns the server's presignedUrl, or null when the name or content is empty, the token is
     * missing or the request yields null. A reply without presignedUrl gives an empty string,
     * which save rejects just like null.
     */
    private String getArchiveLink(String fileName,String aesContentBase64Str) {
        if(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(aesContentBase64Str)){
            Log.i(TAG, "get archive link, file name or content is null");
            return null;
        }
        String link = null;
        XmToken xmToken = XmToken.getInstance();
        if(xmToken == null){
            Log.i(TAG, "save, XmToken is null");
            return null;
        }
        Log.i(TAG, "TO AES Content string->"+ aesContentBase64Str);
        Map<String, String> params = new HashMap<>();
        params.put("token", xmToken.getServerToken());
        params.put("userID", ""+xmToken.getUserId());
        params.put("appID", ""+PeldaDexSDK.getInstance().getAppID());
        params.put("channelID", ""+PeldaDexSDK.getInstance().getCurrChannel());
        String signature = SignatureUtils.getSignatureMD5(PeldaDexSDK.getInstance().getApplication());
        Log.i(TAG, "Signature:"+signature);
        params.put("apkSign", signature);
        // The server receives the MD5 of the Base64 ciphertext, not of the plain archive text.
        String fileMd5 = MD5.getMD5(aesContentBase64Str);
        params.put("fileMd5", fileMd5);
        params.put("fileName", fileName);
        JSONObject result = PeldaDexHttpUtils.sendV3Post(PathConstants.getInstance().getNewGetStoreGameArchiveUrlV3(), params);
        if(result != null){
            link = result.optString("presignedUrl");
        }
        return link;
    }

    /**
     * Follows save's rules: loadStatus as the busy flag, no callback for a null listener or
     * activity, and a listener that always gets a non-null GameArchiveInfo.
     */
    public void load(final Activity activity, PeldaDexLoadArchiveListener listener){
        if(loadStatus){
            showToast(activity, "下载中，请稍后再试...");
            return;
        }
        if(listener == null){
            Log.i(TAG, "save, listener is null");
            return;
        }
        mLoadListener = listener;

        if(activity == null){
            Log.i(TAG, "save, activity is null");
            return;
        }
        mLoadActivity = new WeakReference<>(activity);

        loadStatus = true;
        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try{
                    XmToken xmToken = XmToken.getInstance();
                    if(xmToken == null){
                        Log.i(TAG, "load, XmToken is null");
                        loadResult(2, null);
                        return;
                    }
                    // 1. send load result request
                    Map<String, String> params = new HashMap<>();
                    params.put("token", xmToken.getServerToken());
                    params.put("userID", ""+xmToken.getUserId());
                    params.put("appID", ""+PeldaDexSDK.getInstance().getAppID());
                    params.put("channelID", ""+PeldaDexSDK.getInstance().getCurrChannel());
                    String signature = SignatureUtils.getSignatureMD5(PeldaDexSDK.getInstance().getApplication());
                    Log.i(TAG, "Signature:"+signature);
                    params.put("apkSign", signature);
                    String url = PathConstants.getInstance().getNewLoadLatestGameArchiveUrlV3();
                    JSONObject result = PeldaDexHttpUtils.sendV3Post(url, params);
                    if(result == null){
                        loadResult(2, null);
                        Log.i(TAG, "load, result is null");
                        return;
                    }
                    int state = result.optInt("state");
                    // A non-1 state is passed on as the listener code, so load can also report
                    // codes other than 1 and 2.
                    if(state != 1){
                        loadResult(state, null);
                        Log.i(TAG, "load, result is null 1");
                        return;
                    }
                    String fileName = result.optString("fileName");
                    String decodeKey = result.optString("decodeKey");
                    String unarchiveLink = result.optString("presignedUrl");
                    // An archive without a decodeKey is treated as a failure, so the later
                    // decryption always has a key.
                    if(TextUtils.isEmpty(decodeKey)){
                        Log.i(TAG, "load, decodeKey is null");
                        loadResult(2, null);
                        return;
                    }
                    if(TextUtils.isEmpty(unarchiveLink)){
                        Log.i(TAG, "load, unarchiveLink is null");
                        loadResult(2, null);
                        return;
                    }
                    // 2. get result archive data
                    // 2.1. get result archive data
                    String resultGameArchiveData = PeldaDexHttpUtils.sendGet(unarchiveLink);
                    if(TextUtils.isEmpty(resultGameArchiveData)){
                        // a failed or empty download is a failed load, not an empty archive
                        loadResult(2, null);
                        Log.i(TAG, "load, result is null 2");
                        return;
                    }
                    // 2.2. decode archive data
                    byte[] resultGameArchiveByte = Base64.decode(resultGameArchiveData);
                    byte[] decodeResultGameByte = resultGameArchiveByte;
                    GameArchiveInfo gameArchiveInfo;
                    if(!TextUtils.isEmpty(decodeKey)){
                        decodeResultGameByte = AESEncryption.Decrypt_CBC(resultGameArchiveByte, decodeKey.getBytes());
                    }
                    // The decrypted bytes become text with the default charset, and fromParams
                    // then derives the bytes again from that text.
                    gameArchiveInfo = GameArchiveInfo.fromParams(fileName, new String(decodeResultGameByte));
                    loadResult(1, gameArchiveInfo);
                }catch(Throwable throwable){
                    throwable.printStackTrace();
                    loadResult(2, null);
                    Log.i(TAG, "load, request exception");
                }
            }
        });
    }

    /**
     * The busy flag is cleared before the activity check, so a collected activity still frees the
     * util, even though the listener is then never called.
     */
    private void saveResult(final int errcode){
        saveStatus = false;
        if(mSaveActivity == null || mSaveActivity.get() == null){
            return;
        }
        mSaveActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mSaveListener != null){
                    mSaveListener.onResult(errcode);
                }
            }
        });
    }

    /**
     * On failure the listener gets new GameArchiveInfo() instead of null, which has an empty name
     * and text but null bytes.
     */
    private void loadResult(final int errcode,final GameArchiveInfo gameArchiveInfo){
        loadStatus = false;
        if(mLoadActivity == null || mLoadActivity.get() == null){
            return;
        }
        mLoadActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(gameArchiveInfo == null){
                    mLoadListener.onResult(errcode, new GameArchiveInfo());
                }else{
                    mLoadListener.onResult(errcode, gameArchiveInfo);
                }
            }
        });
    }

    private void showToast(final Activity context, final String info){
        if(context == null){
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
