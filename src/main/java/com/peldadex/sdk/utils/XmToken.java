/*
 * Holds one server-issued login token in memory and keeps an AES-encrypted JSON copy of it in the
 * app's files directory. parse builds a token from JSON, makes it the shared instance and writes
 * it to disk. getInstance restores the instance from that file by way of loadTokenFromLocal and
 * parse. updateToken edits the current instance and rewrites the file, and reset deletes the file
 * and clears the instance.
 */
package com.peldadex.sdk.utils;

import android.util.Log;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.bean.UToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.json.JSONObject;

/**
 * 服务器token wrapper
 */

public class XmToken {
    /**
     * The same key bytes are passed to AESEncryption both to write and to read the file, so saving
     * and loading must use one value.
     */
    private static final String TOKEN_AES_KEY = "miungamesdktoken";
    /**
     * File name inside getFilesDir() where the encrypted token is kept.
     */
    private static final String TOKEN_DISK_NAME = ".miunisdktokenv2";
    private static XmToken mInstance;

    private long userId;
    private String channelUserId;
    private String serverToken;
    private String aesKey;
    private String signKey;
    private boolean isTouristAccount;

    /**
     * The raw JSON the token was parsed from; updateToken edits it so the copy on disk stays
     * whole, and toUToken builds from it.
     */
    private JSONObject mTokenObject;

    /**
     * Double-checked lazy load: the instance is set only when the file exists and loading
     * succeeds, through parse. After a failure it stays null, and the next call tries again.
     */
    public static XmToken getInstance() {
        if (mInstance == null) {
            synchronized (XmToken.class) {
                if (mInstance == null) {
                    File f = getDiskFile();
                    if (f != null && f.exists()) {
                        loadTokenFromLocal();
                    } else {
                        mInstance = null;
                    }
                }
            }

        }
        return mInstance;
    }

    /**
     * Missing fields default to 0, "" or false through the opt getters. Each call replaces the
     * shared instance and rewrites the file, and this includes a load from disk.
     */
    public static XmToken parse(JSONObject obj) {
        if (obj == null)
            return null;
        XmToken token = new XmToken();
        token.userId = obj.optLong("userID");
        token.channelUserId = obj.optString("sdkUserID");
        token.serverToken = obj.optString("token");
        token.aesKey = obj.optString("aesKey");
        token.signKey = obj.optString("signKey");
        token.isTouristAccount = obj.optBoolean("isTouristAccount");
        token.mTokenObject = obj;
        mInstance = token;
        saveToken2Local(obj.toString());
        Log.d("XmToken", token.toString());
        return token;
    }

    /**
     * Needs an instance from parse or getInstance first. It updates both the fields and
     * mTokenObject, then saves that object. A null obj throws inside the try, so the method
     * returns null.
     */
    public static XmToken updateToken(JSONObject obj) {
        if (mInstance == null)
            return null;
        try {
            mInstance.userId = obj.optLong("userID");
            mInstance.channelUserId = obj.optString("sdkUserID");
            mInstance.serverToken = obj.optString("token");
            mInstance.aesKey = obj.optString("aesKey");
            mInstance.signKey = obj.optString("signKey");
            mInstance.isTouristAccount = obj.optBoolean("isTouristAccount");
            mInstance.mTokenObject.put("userID", mInstance.userId);
            mInstance.mTokenObject.put("sdkUserID", mInstance.channelUserId);
            mInstance.mTokenObject.put("token", mInstance.serverToken);
            mInstance.mTokenObject.put("aesKey", mInstance.aesKey);
            mInstance.mTokenObject.put("signKey", mInstance.signKey);
            mInstance.mTokenObject.put("isTouristAccount", mInstance.isTouristAccount);

            saveToken2Local(mInstance.mTokenObject.toString());
            Log.d("XmToken", mInstance.toString());
            return mInstance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void reset() {
        File f = getDiskFile();
        if (f != null && f.exists()) {
            f.delete();
        }
        mInstance = null;
    }

    private static File getDiskFile() {
        return new File(PeldaDexSDK.getInstance().getApplication().getFilesDir(), TOKEN_DISK_NAME);
    }

    /**
     * Overwrites the whole file with the encrypted bytes; the finally block ignores the close
     * failure when the stream never opened.
     */
    private static void saveToken2Local(String token) {
        File f = getDiskFile();
        if (f == null)
            return;
        FileOutputStream fos = null;
        try {
            byte[] encrypted = AESEncryption.Encrypt(token.getBytes(), TOKEN_AES_KEY.getBytes());
            fos = new FileOutputStream(f);
            fos.write(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                // stream may be null or already closed
            }
        }

    }

    /**
     * Reads the whole file in one read into an array sized to its length. On any failure the
     * shared instance is left as it was.
     */
    private static void loadTokenFromLocal() {
        File f = getDiskFile();
        if (f == null || !f.exists())
            return;

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f, "r");
            byte[] encrypted = new byte[(int) raf.length()];
            raf.read(encrypted);
            byte[] decrypted = AESEncryption.Decrypt(encrypted, TOKEN_AES_KEY.getBytes());
            String token = new String(decrypted, "UTF-8");
            XmToken.parse(new JSONObject(token));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                raf.close();
            } catch (Exception e) {
                // file may be null or already closed
            }
        }
    }

    public long getUserId() {
        return userId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getSignKey() {
        return signKey;
    }

    public boolean isTouristAccount() {
        return isTouristAccount;
    }

    public UToken toUToken() {
        return UToken.fromJson(mTokenObject);
    }

    /**
     * Leaves out serverToken, aesKey and signKey, so the Log.d calls in parse and updateToken
     * print only the ids and the tourist flag.
     */
    @Override
    public String toString() {
        return "XmToken{" +
                "userId=" + userId +
                ", channelUserId='" + channelUserId + '\'' +
                ", isTouristAccount=" + isTouristAccount +
                '}';
    }
}
