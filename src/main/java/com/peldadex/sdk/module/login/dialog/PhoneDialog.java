package com.peldadex.sdk.module.login.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.peldadex.sdk.module.login.utils.ResouceUtils;

/**
 * Host window of the phone-number pages: a floating, transparent dialog, so the page's own rounded
 * background is all that shows. Callers show it first and set the page with setContentView after.
 */
public class PhoneDialog extends AlertDialog {

    /**
     * The style is looked up by name at run time, not through a generated R field.
     */
    public PhoneDialog(Context context) {
        super(context, ResouceUtils.getStyleId(context, "mp_phone_dialog_style"));
        // A touch outside would close the page without telling its listener, leaving the flow
        // stuck, so only the page's own buttons and the back key close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AlertDialog blocks the soft keyboard when it is shown without an input view. The pages
        // with EditTexts are set after show(), so the block is lifted here.
        Window window = getWindow();
        // The window is guarded in case it is missing; the flags only matter once a page with an
        // EditText is set.
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }
}
