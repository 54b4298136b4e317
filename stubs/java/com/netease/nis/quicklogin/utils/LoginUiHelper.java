// Stand-in for the NetEase Yidun quick-login SDK: holder of the click listener for custom views
// added to the auth page.
package com.netease.nis.quicklogin.utils;

import android.content.Context;
import android.view.View;

public class LoginUiHelper {

    public interface CustomViewListener {
        void onClick(Context context, View view);
    }
}
