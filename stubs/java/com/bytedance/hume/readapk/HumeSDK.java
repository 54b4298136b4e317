// Stand-in for the ByteDance Hume SDK: reads the sub-package channel. The real one reads it from
// the installed APK; here it comes from the system property "hume.channel" (none by default).
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return System.getProperty("hume.channel");
    }
}
