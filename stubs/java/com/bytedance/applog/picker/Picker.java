// Stand-in for the ByteDance AppLog SDK: the visual event picker (a debug overlay). Nothing is
// shown here.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {

    public Picker(Application application, InitConfig config) {
    }
}
