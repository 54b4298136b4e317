/*
 * Keeps the single current server token set (userId, token, aesKey, refreshToken, signKey) and
 * mirrors it as AES-encrypted JSON in a file under the app's files directory. parse replaces the
 * token from a login reply, updateToken merges a refresh reply, and both rewrite the file.
 * getInstance reloads from the file when no instance is held, and reset deletes both the file and
 * the instance. The file path depends on MiGameSdk holding the application, so nothing is saved or
 * loaded before that.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.utils.AESEncryption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.json.JSONObject;

/**
 * 服务器token wrapper, 加密保存在应用的 files 目录下, 重启后仍可用于自动登录
 */
public class MiToken {
    /**
     * This fixed key both encrypts and decrypts the file. Changing it makes any existing file
     * unreadable, so getInstance would then return null.
     */
    private static final String TOKEN_AES_KEY = "migamesdktokenv3";
    private static final String TOKEN_DISK_NAME = ".migamesdktoken";
    private static MiToken mInstance;

    private long userId;
    private String serverToken;
    private String aesKey;
    private String refreshToken;
    private String signKey;

    /**
     * JSON copy of the fields that is written to disk. It is created in parse and reused by
     * updateToken.
     */
    private JSONObject mTokenObject;

    /**
     * Returns null when nothing is cached and there is no file, or when decrypting or parsing the
     * file fails, so callers must check for it. A successful load goes through parse, which sets
     * mInstance and rewrites the file with the same fields.
     */
    public static MiToken getInstance() {
        if (mInstance == null) {
            synchronized (MiToken.class) {
                if (mInstance == null) {
                    File f = getDiskFile();
                    if (f != null && f.exists()) {
                        loadTokenFromLocal();
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces the shared instance with the token fields of a login reply and rewrites the file.
     * Missing fields become 0 or "".
     */
    public static MiToken parse(JSONObject obj) {
        // A null reply returns null and leaves the current instance and file unchanged.
        if (obj == null)
            return null;
        MiToken token = new MiToken();
        token.userId = obj.optLong("userId");
        token.serverToken = obj.optString("token");
        token.aesKey = obj.optString("aesKey");
        token.refreshToken = obj.optString("refreshToken");
        token.signKey = obj.optString("signKey");
        token.mTokenObject = new JSONObject();
        // The new token becomes the shared instance before it is saved. It stays in use even if
        // the disk write fails.
        mInstance = token;
        token.saveFields();
        Log.d("MiGameSDK", token.toString());
        return token;
    }

    /**
     * Applies a refresh-token reply to the current token. A field missing from the reply keeps
     * its current value. Returns null when there is no token yet.
     */
    public static MiToken updateToken(JSONObject obj) {
        MiToken token = getInstance();
        if (token == null || obj == null)
            return null;
        // For example, after parse of {userId:42, token:"a"}, the update {token:"b"} keeps userId
        // 42 and the old aesKey, refreshToken and signKey.
        token.userId = obj.optLong("userId", token.userId);
        token.serverToken = obj.optString("token", token.serverToken);
        token.aesKey = obj.optString("aesKey", token.aesKey);
        token.refreshToken = obj.optString("refreshToken", token.refreshToken);
        token.signKey = obj.optString("signKey", token.signKey);
        token.saveFields();
        Log.d("MiGameSDK", token.toString());
        return token;
    }

    /**
     * After this, getInstance returns null until parse is called again.
     */
    public static void reset() {
        File f = getDiskFile();
        if (f != null && f.exists()) {
            f.delete();
        }
        mInstance = null;
    }

    /**
     * Errors are only printed. The in-memory fields keep their new values even when the file is
     * not written.
     */
    private void saveFields() {
        try {
            mTokenObject.put("userId", userId);
            mTokenObject.put("token", serverToken);
            mTokenObject.put("aesKey", aesKey);
            mTokenObject.put("refreshToken", refreshToken);
            mTokenObject.put("signKey", signKey);
            saveToken2Local(mTokenObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null while MiGameSdk has no application, which turns both save and load into no-ops.
     */
    private static File getDiskFile() {
        Context context = MiGameSdk.getInstance().getApplication();
        if (context == null)
            return null;
        return new File(context.getFilesDir(), TOKEN_DISK_NAME);
    }

    /**
     * FileOutputStream opens without append, so each save overwrites the whole file.
     */
    private static void saveToken2Local(String token) {
        File f = getDiskFile();
        if (f == null)
            return;
        FileOutputStream fos = null;
        try {
            byte[] dst = AESEncryption.Encrypt_CBC(token, TOKEN_AES_KEY.getBytes());
            fos = new FileOutputStream(f);
            fos.write(dst);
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

    private static void loadTokenFromLocal() {
        File f = getDiskFile();
        if (f == null || !f.exists())
            return;

        RandomAccessFile bos = null;
        try {
            bos = new RandomAccessFile(f, "r");
            // Reads the whole file into memory, with its length cast to int.
            byte[] dst = new byte[(int) bos.length()];
            bos.readFully(dst);
            byte[] src = AESEncryption.Decrypt_CBC(dst, TOKEN_AES_KEY.getBytes());
            String token = new String(src, "UTF-8");
            // Parsing sets mInstance, which is how getInstance gets its value.
            MiToken.parse(new JSONObject(token));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
                // file may be null or already closed
            }
        }
    }

    public long getUserId() {
        return userId;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSignKey() {
        return signKey;
    }

    @Override
    public String toString() {
        // Only the userId goes into logs; the token and keys are left out.
        return "MiToken{" +
                "userId=" + userId +
                '}';
    }
}
