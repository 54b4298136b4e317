/*
 * Turns share params into a WeChat media message, a web page for links and an image for photos,
 * and sends it to a chat session through the IWXAPI held by WXHelperUtil. Failures found locally,
 * an app that is not installed or a rejected request, go straight to MiGameSdk.onShareCompleted.
 * init and onActivityResult only log.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperUtil;

/**
 * WeChat share for channel 1009. Results arrive through WXHelperUtil, which calls MiGameSdk.onShareCompleted.
 */
public class WechatShare implements IShare {

    @Override
    public void init(Activity activity) {
        Log.d("MiGameSDK", "wechatShare call init success");
    }

    @Override
    public void shareLink(MiGameShareParams shareParams) {
        // 网页分享: 链接, 标题, 描述
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareParams.getSourceUrl();
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = shareParams.getTitle();
        message.description = shareParams.getContent();
        send(message);
    }

    @Override
    public void sharePhoto(MiGameShareParams shareParams) {
        // 图片分享: ShareProxy 已把图片名或路径转成 Bitmap
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(shareParams.getBitmap()));
        message.title = shareParams.getTitle();
        message.description = shareParams.getContent();
        send(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MiGameSDK", "wechatShare call onActivityResult success");
    }

    private void send(WXMediaMessage message) {
        IWXAPI iwxapi = WXHelperUtil.getInstance().getIwxapi();
        // Checked first, so a missing app is reported as a failure before any request is built.
        if (!iwxapi.isWXAppInstalled()) {
            // WeChat not installed
            MiGameSdk.getInstance().onShareCompleted(MiGameCode.CODE_SHARE_FAILED, "wechat not installed");
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // Every share targets a single chat session; no other scene is chosen here.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // A false return means the request was not handed off. When it returns true, the outcome
        // arrives later through WXHelperUtil instead of here.
        if (!iwxapi.sendReq(req)) {
            MiGameSdk.getInstance().onShareCompleted(MiGameCode.CODE_SHARE_FAILED, "wechat share failed");
        }
    }
}
