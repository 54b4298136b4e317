/*
 * Pairs an ApplyDialog with its window and, through the nested ApplyParams, carries everything
 * ApplyDialog.Builder collects until apply pushes it onto the dialog. apply wires the content
 * view, cancel behavior, listeners, texts, click positions and size in one pass, running once for
 * each create call.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ApplyController {
    private final ApplyDialog mDialog;
    private final Window mWindow;

    public ApplyController(ApplyDialog dialog, Window window){
        this.mDialog = dialog;
        this.mWindow = window;
    }

    public ApplyDialog getDialog() {
        return mDialog;
    }

    public Window getWindow() {
        return mWindow;
    }

    public static class ApplyParams{
        public Context mContext;
        public int mThemeRes;
        public View mView;
        public int mViewLayoutResId;
        public boolean mCancelable;
        /**
         * Maps a view id to its text; a second put for the same id replaces the first.
         */
        public SparseArray<CharSequence> mTextArr = new SparseArray<>();
        /**
         * Maps a click position to a view id; positions are assigned 0, 1, 2 in the order
         * ApplyDialog.Builder.setClick is called.
         */
        public SparseIntArray mClickArr = new SparseIntArray();
        /**
         * A value of -1 keeps the window's own size, because apply copies a value only when it is
         * positive.
         */
        public int mWidth = -1, mHeight = -1;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        public OnApplyClickListener mOnApplyClickListener;

        public ApplyParams(Context context, int themeRes) {
            this.mContext = context;
            this.mThemeRes = themeRes;
        }

        public void apply(ApplyController controller) {
            ApplyViewHelper viewHelper = null;
            // When both a view and a layout id are set, the view wins because its helper is built
            // second and replaces the first; with neither set, apply throws.
            if (mViewLayoutResId != 0)
                viewHelper = new ApplyViewHelper(controller.getDialog(), mViewLayoutResId);
            if (mView != null)
                viewHelper = new ApplyViewHelper(controller.getDialog(), mView);
            if (viewHelper == null)
                throw new IllegalArgumentException("请设置dialog布局!!!");
            ApplyDialog dialog = controller.getDialog();
            dialog.setContentView(viewHelper.getContentView());
            // One flag drives both back-key cancel and cancel on outside touch.
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            // Cancel and dismiss listeners are always assigned, even when null, while the key
            // listener is only assigned when it is set.
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            if (mOnKeyListener != null)
                dialog.setOnKeyListener(mOnKeyListener);
            //申请
            viewHelper.setOnApplyClickListener(mOnApplyClickListener);
            for (int i = 0; i < mTextArr.size(); i++) {
                int key = mTextArr.keyAt(i);
                CharSequence value = mTextArr.valueAt(i);
                viewHelper.setText(key, value);
            }
            // Each registered view gets a click handler that reports its position; a view id that
            // appears under two positions keeps only the later handler.
            for (int i = 0; i < mClickArr.size(); i++) {
                int pos = mClickArr.keyAt(i);
                int viewId = mClickArr.valueAt(i);
                viewHelper.setOnClick(pos, viewId);
            }
            // Reads the current window attributes, changes only the requested dimensions and
            // writes them back.
            Window window = controller.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            if (mWidth > 0)
                params.width = mWidth;
            if (mHeight > 0)
                params.height = mHeight;

            window.setAttributes(params);
        }

        @Override
        public String toString() {
            return "ApplyParams{" +
                    "mContext=" + mContext +
                    ", mThemeRes=" + mThemeRes +
                    ", mView=" + mView +
                    ", mViewLayoutResId=" + mViewLayoutResId +
                    ", mCancelable=" + mCancelable +
                    ", mTextArr=" + mTextArr +
                    ", mClickArr=" + mClickArr +
                    ", mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mOnCancelListener=" + mOnCancelListener +
                    ", mOnDismissListener=" + mOnDismissListener +
                    ", mOnKeyListener=" + mOnKeyListener +
                    ", mOnApplyClickListener=" + mOnApplyClickListener +
                    '}';
        }
    }
}
