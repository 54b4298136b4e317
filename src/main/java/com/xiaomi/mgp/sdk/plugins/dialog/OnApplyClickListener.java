/*
 * Callback for apply dialog clicks, with the view and its position.
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import android.view.View;

public interface OnApplyClickListener {
    void onClick(View view, int position);
}
