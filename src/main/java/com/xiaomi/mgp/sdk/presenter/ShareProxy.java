/*
 * Routes share requests to share plugins keyed by channel id; the plugins come from MiGameSdk's
 * plugin params when the singleton is built. Call init with an activity first, because share
 * refuses to run until at least one plugin has been initialised. share then checks the params and
 * the channel's plugin and dispatches on the share type: an image share builds a Bitmap through
 * judgeFormat before calling sharePhoto, and a link share calls shareLink. onActivityResult passes
 * results to each registered plugin. judgeFormat loads the image from a drawable name or a file
 * path.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.share.IShare;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 分享代理层，实现init、分享等接口，同时将分享类型的判定放在代理层中
 */
public class ShareProxy {
    private static ShareProxy mInstance;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Keyed by channel id; the constructor replaces this empty map with whatever the plugin params
     * return.
     */
    private Map<Integer, IShare> shareMap = new HashMap<>();
    /**
     * Becomes true once any plugin's init returns; it stays false when the map is null or empty.
     */
    boolean isInited = false;
    private ShareProxy() {
        shareMap = MiGameSdk.getInstance().getPluginParams().getSharePlugins();
    }

    /**
     * Created lazily on first call, and the constructor reads MiGameSdk's plugin params, so those
     * must be loaded before the first getInstance.
     */
    public static ShareProxy getInstance() {
        if (mInstance == null) {
            synchronized (ShareProxy.class) {
                if (mInstance == null) {
                    mInstance = new ShareProxy();
                }
            }
        }
        return mInstance;
    }

    public void init(Activity activity){
        if(shareMap !=null){
            for (int channelId : shareMap.keySet()) {
                shareMap.get(channelId).init(activity);
                isInited = true;
            }
        }
    }
    /**
     * 分享方法，根据shareType进行判定请求的分享子方法
     * @param activity      请求分享的activity
     * @param channelId     channelId
     * @param shareParams   分享所对应的参数
     */
    public void share(Activity activity,int channelId,MiGameShareParams shareParams){
        if(!isInited){
            Log.e("MiGameSDK","The share plugin is not inited or inited failed");
            return;
        }
        if(shareParams == null){
            Log.e("MiGameSDK","Please check the shareParams,it can not be null");
            return;
        }
        // The plugin is looked up by the caller's channel id, so a channel with no share plugin is
        // rejected here rather than in the switch.
        if(shareMap.size() <= 0 || shareMap.get(channelId) == null) {
            Log.e("MiGameSDK","The current aar is not support share plugins,please check the osdk.json");
            return;
        }
        // 分享类型请参考提供的demo：10020 为图片分享，10010 为链接分享
        switch (shareParams.getType()){
            case 10020:
                // The Bitmap from judgeFormat overwrites any bitmap already in the params, even
                // when it is null.
                shareParams.setBitmap(judgeFormat(shareParams,MiGameSdk.getInstance().getContext()));
                shareMap.get(channelId).sharePhoto(shareParams);
                break;
            case 10010:
                shareMap.get(channelId).shareLink(shareParams);
                break;
            default:
                Log.d("MiGameSDK","please confirm your share type according to demo");
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        Iterator<Map.Entry<Integer, IShare>> itera = shareMap.entrySet().iterator();
        while (itera.hasNext()) {
            Map.Entry<Integer, IShare> entry = itera.next();
            entry.getValue().onActivityResult(requestCode,resultCode,intent);
            Log.d("MiGameSDK","The current iterator entry key is --->"+entry.getValue());
        }
    }

    /**
     * @Description : 根据分享参数中的图片资源名或图片路径生成Bitmap
     * @param shareBean  传入的分享参数bean
     * @return 生成的Bitmap
     */
    public Bitmap judgeFormat(MiGameShareParams shareBean, Context context){
        Log.d("MiGameSDK","MiGameShareParams"+shareBean.toString());
        String fileName ;
        Bitmap src = null;


        if (!(TextUtils.isEmpty(shareBean.getImageName()))) {
            int lastDot = shareBean.getImageName().lastIndexOf(".");//最后一个点的位置

            // The extension is cut at the last dot, so "icon.png" is looked up as the drawable
            // "icon"; a name without a dot becomes an empty name.
            if(lastDot != -1){
                fileName = shareBean.getImageName().substring(0,lastDot);  //去掉文件扩展名
            }else{
                fileName = "";
            }

            int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
            src = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        if (!(TextUtils.isEmpty(shareBean.getImagePath()))) {
            FileInputStream fis = null;
            Log.e("MiGameSDK","处理前Path---------------->"+shareBean.getImagePath());
            try {
                String sharePath = shareBean.getImagePath();
                String miGamePackName = MiGameSdk.getInstance().getContext().getPackageName();
                // The path keeps its part from the package name on but takes the prefix of this
                // device's external files directory; e.g.
                // "/sdcard/Android/data/com.example.game/files/a.png" with dir
                // "/storage/emulated/0/Android/data/com.example.game/files" becomes
                // "/storage/emulated/0/Android/data/com.example.game/files/a.png".
                if(sharePath.contains(miGamePackName)){
                    String replacePath = MiGameSdk.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath();
                    replacePath =replacePath.substring(0,replacePath.indexOf(miGamePackName))
                            + sharePath.substring(sharePath.indexOf(miGamePackName));
                    sharePath = replacePath;
                }else{
                    Log.e("MiGameSDK","找不到对应包名");
                }
                Log.e("MiGameSDK","处理前Path---------------->"+sharePath);

                fis = new FileInputStream(sharePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // When opening the file threw, fis is still null here and is passed to decodeStream as
            // is.
            src = BitmapFactory.decodeStream(fis);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return src;
    }

}
