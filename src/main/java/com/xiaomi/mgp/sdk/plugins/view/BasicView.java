/*
 * Base layout for content shown in an AlertDialog. setDialog wires the dialog's dismiss, key and
 * show events to an optional OnDialogClickListener and to two overridable hooks. A Back press
 * closes the dialog through dismissDialog, which first uses checkContext to confirm the hosting
 * Activity is still usable.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class BasicView extends RelativeLayout{
    /**
     * Cleared to null after dismissDialog closes it, so later dismiss calls do nothing until
     * setDialog runs again.
     */
    protected AlertDialog mDialog;
    /**
     * Every callback site checks this for null, so events that fire before it is set are dropped.
     */
    protected OnDialogClickListener mListener;

    public interface OnDialogClickListener{
        void onOkPressed();
        void onCancelPressed();
        void onDismiss();
    }

    public void setOnDialogClickListener(OnDialogClickListener listener){
        this.mListener = listener;
    }
    public BasicView(Context context) {
        super(context);
    }

    public BasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * The registered callbacks read mListener when each event fires, so the listener may be set
     * before or after this call. A null dialog only clears the field.
     */
    public void setDialog(final AlertDialog dialog){
        this.mDialog = dialog;
        if(this.mDialog != null){
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(mListener != null){
                        mListener.onDismiss();
                    }
                }
            });
            this.mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts once per press: only on key release with no repeats. The down event and
                    // held-key repeats fall through to return false.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP
                            && event.getRepeatCount() == 0) {
                        if(mListener != null){
                            // Dismissing also fires the dismiss listener set above, so the
                            // listener receives onDismiss as well as onCancelPressed.
                            dismissDialog();
                            mListener.onCancelPressed();
                        }
                        // This hook runs even when no listener is set, and the key is consumed
                        // either way.
                        backEvent();
                        return true;
                    }
                    return false;
                }
            });
            this.mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dialogShow();
                }
            });
        }
    }

    /**
     * Empty hook for subclasses, run from the show listener. backEvent below is the matching hook
     * for Back.
     */
    public void dialogShow(){

    }
    public void backEvent(){

    }
    public void dismissDialog(){
        try {
            // Skips the dismiss when the Activity is finishing or destroyed. Any exception from
            // the dialog is printed and swallowed.
            if (! checkContext(getContext())) {
                return;
            }
            if(mDialog != null && mDialog.isShowing()){
                mDialog.dismiss();
                mDialog = null;
            }
        }catch (Exception e){
             e.printStackTrace();
        }

    }
    /**
     * Returns false for null, or for an Activity that is finishing or (from API 17) destroyed. Any
     * other context, including non-Activity ones, passes.
     */
    public static boolean checkContext(Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }

            // Activity.isDestroyed exists only from API 17, so older devices rely on the
            // isFinishing check alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && activity.isDestroyed()) {
                return false;
            }
        }

        return true;
    }
}
