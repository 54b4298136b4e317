// Stand-in for the ByteDance AppLog SDK: the start settings. Only app id and channel matter here;
// the other switches are kept as given.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig {

    private final String mAid;
    private final String mChannel;

    public InitConfig(String aid, String channel) {
        mAid = aid;
        mChannel = channel;
    }

    public String getAid() {
        return mAid;
    }

    public String getChannel() {
        return mChannel;
    }

    /**
     * These switches are dropped here; the real SDK applies them.
     */
    public void setUriConfig(int config) {
    }

    public void setAbEnable(boolean enable) {
    }

    public void setPicker(Picker picker) {
    }

    public void setAutoTrackEnabled(boolean enable) {
    }

    public void setH5CollectEnable(boolean enable) {
    }

    public void setEnablePlay(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
