// Stand-in for the China Mobile (CMIC) one-tap login SDK: builds the title bar of its clause page.
// A custom title view is used as it is; otherwise a plain bar with a back text and a centred
// title is built. The two ints are the ids given to the bar and to its back button (0 = no id).
package com.cmic.sso.sdk.login.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBarUtils {

    public static View createTitleBar(Context context, View customView, int titleBarId, int backButtonId,
                                      String title, View.OnClickListener backListener) {
        if (customView != null) {
            if (titleBarId != 0) {
                customView.setId(titleBarId);
            }
            return customView;
        }

        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());
        int padding = height / 4;

        RelativeLayout bar = new RelativeLayout(context);
        if (titleBarId != 0) {
            bar.setId(titleBarId);
        }
        bar.setBackgroundColor(Color.WHITE);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        TextView back = new TextView(context);
        if (backButtonId != 0) {
            back.setId(backButtonId);
        }
        back.setText("返回");
        back.setTextSize(15);
        back.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(padding, 0, padding, 0);
        back.setOnClickListener(backListener);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(back, backParams);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titleView, titleParams);

        return bar;
    }
}
