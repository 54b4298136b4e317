package com.xiaomi.mgp.sdk.plugins.dialog;

import android.content.Context;

import com.peldadex.sdk.module.login.dialog.PhoneDialog;

/**
 * 透明、无标题的弹框外壳, 内容在 show() 之后通过 setContentView(View) 放入 (如 VisitorTipsView);
 * 与手机号登录模块的 PhoneDialog 是同一个外壳
 */
public class WrapperDialog extends PhoneDialog {

    /**
     * Adds no behaviour, so any change to PhoneDialog changes this dialog too.
     */
    public WrapperDialog(Context context) {
        super(context);
    }
}
