/*
 * Wraps a dialog's content view, finding child views by id through a weak-reference cache and
 * setting their texts. It also wires click handlers that report a position to an
 * OnApplyClickListener and then close the dialog.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.peldadex.sdk.module.login.utils.ResouceUtils;

import java.lang.ref.WeakReference;

public class ApplyViewHelper {
    /**
     * View 的集合，key 是控件 id
     */
    private SparseArray<WeakReference<View>> mViews;//id,WeakReference<View>
    private View mContentView;
    private ApplyDialog mDialog;
    public OnApplyClickListener mOnApplyClickListener;

    /**
     * Inflates with no parent, so the root's layout_ size attributes are not used.
     */
    public ApplyViewHelper(ApplyDialog dialog, @LayoutRes int layoutResId) {
        this.mDialog = dialog;
        mViews = new SparseArray<>();
        mContentView = LayoutInflater.from(dialog.getContext()).inflate(layoutResId, null);
    }

    public ApplyViewHelper(ApplyDialog dialog, View view) {
        this.mDialog = dialog;
        mViews = new SparseArray<>();
        mContentView = view;
    }

    public Context getContext() {
        return mDialog.getContext();
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Returns the cached view if its reference is still live; otherwise it searches the content
     * view and caches a hit. Returns null when no such id exists, and the cast is unchecked.
     */
    public <T extends View> T getView(@IdRes int viewId) {
        WeakReference<View> reference = mViews.get(viewId);
        View view = null;
        if (reference != null) {
            view = reference.get();
        }
        if (view == null) {
            view = mContentView.findViewById(viewId);
            if (view != null)
                mViews.put(viewId, new WeakReference<>(view));
        }
        return (T) view;
    }

    /**
     * Does nothing when the id is not found, since null fails both instanceof checks.
     */
    public void setText(@IdRes int viewId, CharSequence text) {
        View v = getView(viewId);
        if (v instanceof TextView)
            ((TextView) v).setText(text);
        if (v instanceof Button)
            ((Button) v).setText(text);
    }

    public void setOnApplyClickListener(OnApplyClickListener OnApplyClickListener) {
        this.mOnApplyClickListener = OnApplyClickListener;
    }

    /**
     * No handler is installed when the view is missing. The listener field is read at click time,
     * so without a listener a click is only tracked and logged and the dialog stays open. With
     * one, the dialog is dismissed after the callback unless the clicked view is
     * text_multiple_details.
     */
    public void setOnClick(final int position,@IdRes final int viewId) {
        View v = getView(viewId);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Log.e("MiGameSDK", "ApplyDialog onClick->" + position);
                    if (mOnApplyClickListener != null) {
                        mOnApplyClickListener.onClick(v, position);
                        @IdRes int btnExtra = ResouceUtils.getViewId(
                                mDialog.getContext(),
                                "text_multiple_details"
                        );
                        if (mDialog != null && mDialog.isShowing()) {
                            if (viewId!=btnExtra)
                                mDialog.dismiss();
                        }
                    }
                }
            });
        }
    }
}
