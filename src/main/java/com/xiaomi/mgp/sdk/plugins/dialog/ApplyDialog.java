/*
 * Dialog subclass with a fluent Builder that records layout, texts, clickable views, size and
 * listeners in an ApplyParams; create then makes a new dialog and applies them. View and style
 * names are resolved to resource ids through ResouceUtils at the moment each builder method runs,
 * using the context given to the builder.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.View;

import com.peldadex.sdk.module.login.utils.ResouceUtils;

public class ApplyDialog extends Dialog {
    private final ApplyController mApplyC;

    public ApplyDialog(@NonNull Context context) {
        super(context);
        // The controller is made after super so that getWindow already refers to this dialog's
        // window.
        mApplyC = new ApplyController(this, getWindow());
    }

    public ApplyDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
        mApplyC = new ApplyController(this, getWindow());
    }

    public static class Builder {
        private final Context mContext;
        private final ApplyController.ApplyParams mApplyParams;

        /**
         * Uses the named default style and preloads the default layout; a later setContentView
         * call replaces that layout.
         */
        public Builder(Context context) {
            this(context, ResouceUtils.getStyleId(context, "protection_dialog_style"));
            setContentView(ResouceUtils.getLayoutId(context, "layout_apply_dialog"));
        }

        public Builder(Context context, @StyleRes int theme) {
            this.mContext = context;
            this.mApplyParams = new ApplyController.ApplyParams(context, theme);
        }

        /**
         * The two setContentView overloads clear each other's value, so only the last choice
         * reaches apply.
         */
        public Builder setContentView(View contentView) {
            mApplyParams.mView = contentView;
            mApplyParams.mViewLayoutResId = 0;
            return this;
        }

        public Builder setContentView(int layoutResId) {
            mApplyParams.mView = null;
            mApplyParams.mViewLayoutResId = layoutResId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mApplyParams.mCancelable = cancelable;
            return this;
        }

        /**
         * Fills the five named views from the bean; null bean fields are stored as well and are
         * later passed to setText as null.
         */
        public Builder setDirectorData(ApplyBean applyBean) {
            setText("text_multiple_title", applyBean.getTitle());
            setText("text_multiple_content", applyBean.getContent());
            setText("text_multiple_details", applyBean.getExtra());
            setText("btn_apply_accepted", applyBean.getAcceptedBtn());
            setText("btn_apply_decline", applyBean.getDeniedBtn());
            return this;
        }

        /**
         * Registers the accept button for clicks only when true. Positions depend on call order:
         * with accept then decline enabled they get 0 and 1, but with accept disabled, decline
         * gets 0.
         */
        public Builder enableAcceptClick(boolean accept) {
            if (accept)
                setClick("btn_apply_accepted");
            return this;
        }

        public Builder enableDeclineClick(boolean decline) {
            if (decline)
                setClick("btn_apply_decline");
            return this;
        }

        /**
         * A click on the details view is reported to the listener but, per ApplyViewHelper, does
         * not dismiss the dialog.
         */
        public Builder enableExtraClick(boolean extra) {
            if (extra)
                setClick("text_multiple_details");
            return this;
        }

        public Builder setText(String viewName, CharSequence text) {
            @IdRes int viewId = ResouceUtils.getViewId(mContext, viewName);
            mApplyParams.mTextArr.put(viewId, text);
            return this;
        }

        /**
         * Appends the view at the next free position, equal to the current entry count; the same
         * name added twice gets two positions.
         */
        public Builder setClick(String viewName) {
            @IdRes int viewId = ResouceUtils.getViewId(mContext, viewName);
            mApplyParams.mClickArr.put(mApplyParams.mClickArr.size(), viewId);
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mApplyParams.mWidth = width;
            mApplyParams.mHeight = height;
            return this;
        }

        public Builder setOnApplyClickListener(OnApplyClickListener OnApplyClickListener) {
            mApplyParams.mOnApplyClickListener = OnApplyClickListener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener OnCancelListener) {
            mApplyParams.mOnCancelListener = OnCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener DismissListener) {
            mApplyParams.mOnDismissListener = DismissListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener OnKeyListener) {
            mApplyParams.mOnKeyListener = OnKeyListener;
            return this;
        }

        /**
         * Logs the full params, then builds a fresh dialog from the stored context and theme each
         * time it is called.
         */
        public ApplyDialog create() {
            Log.e("MiGameSDK", mApplyParams.toString());
            ApplyDialog dialog = new ApplyDialog(mApplyParams.mContext, mApplyParams.mThemeRes);
            mApplyParams.apply(dialog.mApplyC);
            return dialog;
        }

        /**
         * Convenience for create followed by show; returns the shown dialog so the caller can
         * dismiss it later.
         */
        public ApplyDialog show() {
            ApplyDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
