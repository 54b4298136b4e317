/*
 * A RelativeLayout meant to be the content of an AlertDialog. setDialog hooks the dialog's
 * dismiss, back-key and show events and turns them into OnDialogClickListener callbacks and the
 * overridable hooks backEvent and dialogShow. Subclasses call dismissDialog to close and forget
 * the dialog. mListener is protected so subclasses can report OK or cancel themselves.
 */
package com.peldadex.sdk.module.login.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.peldadex.sdk.module.login.dialog.DialogUtils;

public class BaseDialogView extends RelativeLayout {

    public interface OnDialogClickListener {
        public void onDismiss();
        public void onOkPressed();
        public void onCancelPressed();
    };

    /**
     * Set by the host; every use here checks it for null first.
     */
    protected OnDialogClickListener mListener;
    /**
     * Null until setDialog is called, and null again after dismissDialog closes it.
     */
    protected AlertDialog mDialog;

    public BaseDialogView(Context context) {
        super(context);
    }

    public BaseDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    public void setDialog(AlertDialog dialog) {
        mDialog = dialog;
        if(mDialog != null) {
            // Any dismissal, including one made by dismissDialog, also reaches onDismiss.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mListener != null) {
                        mListener.onDismiss();
                    }
                }
            });

            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                    // Reacts only to the key-up of a first, non-repeated back press, so one press
                    // triggers one cancel even though the dialog also receives the key-down.
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getRepeatCount() == 0) {
                        // Without a listener the dialog is not dismissed here; only backEvent
                        // runs.
                        if (mListener != null) {
                            dismissDialog();
                            mListener.onCancelPressed();
                        }
                        backEvent();
                        // Returning true consumes the key, so the dialog's default back handling
                        // does not also run.
                        return true;
                    }
                    return false;
                }
            });

            // Lets subclasses start work through dialogShow once the dialog is on screen.
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dialogShow();
                }
            });
        }
    }

    public void dismissDialog() {
        try {
            // Skips dismissal when DialogUtils.checkContext rejects the view's context. Exceptions
            // thrown while dismissing are caught and printed rather than rethrown.
            if(!DialogUtils.checkContext(getContext())) {
                return;
            }

            if(mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                // Clearing the reference makes later calls no-ops and detaches this view from the
                // closed dialog. setDialog must be called again before reuse.
                mDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook, run on every handled back press after any cancel callback.
     */
    public void backEvent() {

    }

    /**
     * Empty hook, run each time the dialog is shown.
     */
    public void dialogShow() {

    }
}
