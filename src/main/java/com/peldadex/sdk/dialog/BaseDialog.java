package com.peldadex.sdk.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the SDK's dialogs, created with the SDK dialog theme.
 */
public class BaseDialog extends Dialog {

    /**
     * The theme is passed straight to Dialog; 0 selects the context's default dialog theme.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
