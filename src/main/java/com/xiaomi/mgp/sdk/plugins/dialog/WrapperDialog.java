package com.xiaomi.mgp.sdk.plugins.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * 透明、无标题的弹框外壳, 内容在 show() 之后通过 setContentView(View) 放入 (如 VisitorTipsView)
 */
public class WrapperDialog extends AlertDialog {

    public WrapperDialog(Context context) {
        super(context);
        // 内容页只通过自己的按钮回调结果, 点外部不关闭
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // 去掉默认白底, 显示内容布局自己的背景
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
