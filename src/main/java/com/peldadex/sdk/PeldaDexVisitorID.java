/*
 * Keeps one visitor id per install in the app's default SharedPreferences, next to a visitor-state
 * flag. init must run before getInstance; it creates the single instance and binds the preferences
 * to the application context. getID reads the stored id and flag, and stores a new random UUID
 * when the id is empty or the flag is false. updateVisitorState overwrites both values, and reInit
 * replaces the instance and blanks the stored id so the next getID makes a new one. The id is
 * cached in a static field, while the flag lives on the instance.
 */
package com.peldadex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.UUID;

public class PeldaDexVisitorID {
    // 存储在SharedPreference中的key
    private static final String DEFAULT_DEVICE_ID = "peldadex_union_id";
    private static final String DEFAULT_VISITOR_STATE="peldadex_union_state";
    private static final String TAG = "PeldaDexSDK";
    // 真实存储的deveiceId，通过SharedPreference保存
    private static String sUnionId;
    private static volatile PeldaDexVisitorID sInstance;
    /**
     * Starts true, the same default getID uses when no flag has been stored yet.
     */
    private boolean uState=true;

    /**
     * Stays null until init or reInit runs; getID and updateVisitorState check for null and return
     * early.
     */
    private static SharedPreferences preferences = null;
    /**
     * Throws IllegalStateException unless init or reInit has created the instance.
     */
    public static PeldaDexVisitorID getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please call VisitorID.init() first");
        }
        return sInstance;
    }
    public static void init(Context context) {
        if (sInstance == null)
        {
            // 双重锁定检查，防止同时构造多个VisitorID实例
            synchronized (PeldaDexVisitorID.class) {
                if (sInstance == null) {
                    sInstance = new PeldaDexVisitorID();
                }
            }
        }
        // Preferences are bound apart from the instance, so a later init call keeps the
        // preferences from the first context.
        if (preferences ==null)
        {
            synchronized (PeldaDexVisitorID.class) {
                if (preferences == null) {
                    // SharePreference为上下文依赖对象,注意为ApplicationContext!!!
                    preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * 获得真实的deviceId，从SharedPreferences.
     *
     * @return the unique device ID.
     */
    public String getID(){
        // Without init there is nothing to read or write, so an empty string is returned.
        if(preferences==null)
        {
            Log.d(TAG,"Please call VisitorID.init() first");
            return "";
        }
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID,"");
        uState = preferences.getBoolean(DEFAULT_VISITOR_STATE,true);
        // A false flag forces a new id: after updateVisitorState("abc", false), the next getID
        // drops "abc", stores a new UUID and sets the flag back to true.
        if(TextUtils.isEmpty(sUnionId) || !uState)
        {
            uState=true;
            sUnionId=UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(DEFAULT_DEVICE_ID, sUnionId);
            editor.putBoolean(DEFAULT_VISITOR_STATE,true);
			// commit writes synchronously, so the new id is stored before it is returned.
			editor.commit();
            Log.d(TAG,"save mUnionId SharePref[GET]:"+sUnionId);
            Log.d(TAG,"save visitorState SharePref[GET]:"+uState);
        }
        return sUnionId;
    }
    /**
     * 更新visitorId 和游客状态
     * @param visitorId    渠道方用户id
     */
    public void updateVisitorState(String visitorId,boolean visitorState) {
        if(preferences==null)
        {
            Log.d(TAG,"Please call VisitorID.init() first");
            return;
        }
        // Only null is rejected; an empty string is stored, and the next getID then replaces it
        // with a new id.
        if(visitorId==null){
            Log.d(TAG,"The parameter visitorId is null,please check and try again");
            return;
        }
        sUnionId=visitorId;
        uState=visitorState;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEFAULT_DEVICE_ID, visitorId);
        editor.putBoolean(DEFAULT_VISITOR_STATE, visitorState);
        editor.commit();
        Log.d(TAG,"save mUnionId SharePref[UPDATE]:"+sUnionId);
        Log.d(TAG,"save mUnionState SharePref[UPDATE]:"+uState);
    }

    /**
     * Checks the cached id first, then reads preferences with a null default; that read also
     * refreshes the cache.
     */
    public boolean hasID(){
        if(!TextUtils.isEmpty(sUnionId)){
            return true;
        }
        sUnionId = preferences.getString(DEFAULT_DEVICE_ID,null);
        if(!TextUtils.isEmpty(sUnionId)){
            return true;
        }

        return false;

    }

    /**
     * 重置deviceId，即重新分配
     *
     */
    public static  void reInit(Context context) {
        // Unlike init, this always replaces the instance and rebinds preferences, then stores an
        // empty id so getID generates a new one; the stored flag is kept.
        synchronized (PeldaDexVisitorID.class) {
            sInstance = new PeldaDexVisitorID();
        }
        synchronized (PeldaDexVisitorID.class) {
            // SharePreference为上下文依赖对象,注意为ApplicationContext!!!
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        sUnionId = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEFAULT_DEVICE_ID, "");
        editor.commit();
    }

    /**
     * Returns the first line of the named file, or null if it cannot be opened or read; the reader
     * is closed in finally either way.
     */
    private String checkFile(String name) {
        BufferedReader br = null;
        try {
            File file = new File(name);
            br = new BufferedReader(new FileReader(file));
            return br.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            if(br!=null){
                try{
                    br.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the file if it is absent and overwrites it with content; any exception is only
     * printed.
     */
    private void saveFile(String name, String content) {
        try {
            File file = new File(name);
            if (!file.exists())
                file.createNewFile();
            FileWriter fw = new FileWriter(file);
            fw.write(content);
            fw.flush();
            fw.close();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
