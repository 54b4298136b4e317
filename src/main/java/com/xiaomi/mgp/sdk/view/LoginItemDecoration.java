/*
 * Spaces a row of login icons horizontally: the constructor reads the row width and one icon width
 * from dimension resources, resetLayout turns an icon count into left gaps, and getItemOffsets
 * applies them to each item. Until resetLayout runs, every offset is 0.
 */
package com.xiaomi.mgp.sdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xiaomi.mgp.sdk.utils.ResourceHelper;

public class LoginItemDecoration extends RecyclerView.ItemDecoration {
    private static final String DEFAULT_DIMEN = "R.dimen.migame_view_dimen_";
    /**
     * Width of one icon (dimen 250); the next is the width of the whole row (dimen 1010).
     */
    private static final String ICON_WIDTH_DIMEN = DEFAULT_DIMEN + "250";
    private static final String ROW_WIDTH_DIMEN = DEFAULT_DIMEN + "1010";

    private int lspace, lspace1;
    private int iconSize;
    private Context mContext;
    private int mViewWdith;
    private int mOneViewWdith;

    public LoginItemDecoration(Context context) {
        this.mContext = context;
        int rowWidthId = ResourceHelper.getIdentifier(mContext, ROW_WIDTH_DIMEN);
        int iconWidthId = ResourceHelper.getIdentifier(mContext, ICON_WIDTH_DIMEN);
        mViewWdith = mContext.getResources().getDimensionPixelOffset(rowWidthId);
        mOneViewWdith = mContext.getResources().getDimensionPixelOffset(iconWidthId);
    }

    public void resetLayout(int size) {
        iconSize = size;
        // For 3 or 4 icons the first gap is 0 and the others share the width left after three
        // icons; any other count spreads the leftover width over size + 1 gaps, e.g. a 1010 px row
        // with 250 px icons and size 2 gives (1010 - 500) / 3 = 170 px.
        if (size == 4 || size == 3) {
            lspace = 0;
            lspace1 = (mViewWdith - mOneViewWdith * 3) / (size - 1);
        } else {
            lspace = (mViewWdith - mOneViewWdith * size) / (size + 1);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        // With 4 icons every item gets lspace, which resetLayout set to 0.
        if (iconSize == 4) {
            outRect.left = lspace;
        } else if (iconSize == 3) {
            if (pos == 0) {
                outRect.left = lspace;
            } else {
                outRect.left = lspace1;
            }
        } else {
            outRect.left = lspace;
        }
    }
}
