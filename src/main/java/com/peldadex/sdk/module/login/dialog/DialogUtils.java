/*
 * Builds and shows the phone-login and phone-binding dialogs, pairing each custom content view
 * with a new PhoneDialog. Every show method first runs checkContext and does nothing, or returns
 * null, when the context is unusable. The steps are the same throughout: create the view, give it
 * the phone number and listener, create a cancelable dialog, hand that dialog to the view, show
 * the dialog, and only then set the view as its content.
 */
package com.peldadex.sdk.module.login.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.peldadex.sdk.module.login.listener.IInputVerifyCodeListener;
import com.peldadex.sdk.module.login.listener.OnBindInputPnListener;
import com.peldadex.sdk.module.login.widget.BaseDialogView;
import com.peldadex.sdk.module.login.widget.VcInputCodeView;
import com.peldadex.sdk.module.login.widget.bind.BindInputPNView;
import com.peldadex.sdk.module.login.widget.bind.BindInputVCView;
import com.peldadex.sdk.module.login.widget.bind.BindVerifyPNView;

public class DialogUtils {


    /**
     * Returns false for a null context, or for an Activity that is finishing or, on API 17 and
     * later, destroyed; any non-Activity context, such as an application context, passes.
     */
    public static boolean checkContext(Context context){
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely
            // on the isFinishing check alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 手机验证码登陆
     * @param context
     * @param phoneNum
     * @param listener
     */
    public static void showInputPhoneNumDialog(Context context, String phoneNum,  OnBindInputPnListener listener) {

        if (!checkContext(context)){
            return;
        }

        // Uses the same BindInputPNView as the bind step-two dialog; only this variant sets its
        // own title.
        BindInputPNView inputPnView = new BindInputPNView(context);
        inputPnView.setTitle("手机验证码登录");

        inputPnView.setPhoneNum(phoneNum);

        inputPnView.setOnBindInputPnListener(listener);


        final PhoneDialog dialog = new PhoneDialog(context);

        dialog.setCancelable(true);

        // The view keeps a reference to the dialog that hosts it.
        inputPnView.setDialog(dialog);

        dialog.show();

        dialog.setContentView(inputPnView);
    }

    /**
     * 手机验证码验证
     * @param context
     */
    public static void showInputVerifyCodeDialog(Context context,String phoneNumber, BaseDialogView.OnDialogClickListener listener) {

        if (!checkContext(context)){
            return;
        }

        VcInputCodeView inputVerifyView = new VcInputCodeView(context);

        //绑定需要收验证码的手机号
        inputVerifyView.bindPhoneNum(phoneNumber);

        final PhoneDialog dialog = new PhoneDialog(context);

        dialog.setCancelable(true);

        inputVerifyView.setDialog(dialog);

        // Unlike the other methods, this one takes a BaseDialogView click listener rather than a
        // phone-input or code-input listener.
        inputVerifyView.setOnDialogClickListener(listener);

        dialog.show();

        dialog.setContentView(inputVerifyView);
    }


    /**
     * 手机验证码绑定步骤一
     * @param context
     * @param phoneNum
     * @param listener
     */
    public static AlertDialog showBindVerifyPhoneNumDialog(Context context, String phoneNum, IInputVerifyCodeListener listener) {

        // A null return here means callers must null-check the AlertDialog before using it.
        if (!checkContext(context)){
            return null;
        }

        BindVerifyPNView horizontalDialogView = new BindVerifyPNView(context);

        horizontalDialogView.setPhoneNum(phoneNum);

        horizontalDialogView.setInputVerifyCodeListener(listener);

        final PhoneDialog dialog = new PhoneDialog(context);

        dialog.setCancelable(true);

        horizontalDialogView.setDialog(dialog);

        dialog.show();

        dialog.setContentView(horizontalDialogView);


        // The PhoneDialog is returned as an AlertDialog, so callers can hold on to the step-one
        // window.
        return dialog;
    }


    /**
     * 手机验证码绑定步骤二
     * @param context
     * @param phoneNum
     * @param listener
     */
    public static void showBindInputPhoneNumDialog(Context context, String phoneNum, OnBindInputPnListener listener) {
        if (!checkContext(context)){
            return;
        }
        BindInputPNView horizontalDialogView = new BindInputPNView(context);

        horizontalDialogView.setPhoneNum(phoneNum);

        horizontalDialogView.setOnBindInputPnListener(listener);


        final PhoneDialog dialog = new PhoneDialog(context);
        dialog.setCancelable(true);
        horizontalDialogView.setDialog(dialog);
        dialog.show();
        dialog.setContentView(horizontalDialogView);

    }


    /**
     * 手机验证码绑定步骤三
     * @param context
     * @param phoneNum
     * @param listener
     * @return 验证码输入视图
     */
    public static BindInputVCView showBindInputVerifyCodeDialog(Context context, String phoneNum, IInputVerifyCodeListener listener) {
        // Returns null on an unusable context; on success the return value is the content view,
        // not the dialog.
        if (!checkContext(context)){
            return null;
        }
        BindInputVCView horizontalDialogView = new BindInputVCView(context);

        horizontalDialogView.setPhoneNum(phoneNum);

        horizontalDialogView.setInputVerifyCodeListener(listener);

        final PhoneDialog dialog = new PhoneDialog(context);

        dialog.setCancelable(true);

        horizontalDialogView.setDialog(dialog);

        dialog.show();

        dialog.setContentView(horizontalDialogView);

        return horizontalDialogView;
    }


}
