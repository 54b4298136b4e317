/*
 * Static helpers for a non-cancelable progress dialog and a connectivity check; showProgressTip
 * returns the dialog that callers later pass to hideProgressTip.
 */
package com.peldadex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * SDK 通用工具：进度提示框与网络状态检查。
 */
public class SDKTools {

    /**
     * 显示一个不可取消的进度提示框
     */
    public static ProgressDialog showProgressTip(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Because it is not cancelable, back presses and outside touches leave it showing until
        // hideProgressTip dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * A null dialog or one already dismissed is ignored.
     */
    public static void hideProgressTip(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, or a missing connectivity service, counts as no network.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
