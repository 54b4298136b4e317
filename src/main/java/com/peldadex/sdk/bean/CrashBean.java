/*
 * Holds a crash event with an integer crash type declared under the key type. The constructor sets
 * the CRASH event name and copies the tip, refTip and crashType. The crash type falls back to
 * AConstants.DEFAULT_VALUE when the builder leaves it unset.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.AConstants;
import com.peldadex.sdk.analytics.EventType;

class CrashBean extends BaseEntity {

    @ParamsName("type")
    private int crashType;

    /**
     * This constructor is public, unlike most bean constructors in this package. The class itself
     * is package-private, so only code in the package can call it. The event name comes from
     * EventType.CRASH before the builder's values are copied.
     */
    public CrashBean(Builder builder) {
        setEvent(EventType.CRASH.getName());
        setTip(builder.tip);
        setRefTip(builder.refTip);
        setCrashType(builder.crashType);
    }

    public int getCrashType() {
        return crashType;
    }

    public void setCrashType(int crashType) {
        this.crashType = crashType;
    }


    public final static class Builder {
        private String event;
        private String tip = "";
        private String refTip = "";
        private int crashType = AConstants.DEFAULT_VALUE;

        public Builder setCrashType(int crashType) {
            this.crashType = crashType;
            return this;
        }

        public Builder setEvent(String event) {
            this.event = event;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setRefTip(String refTip) {
            this.refTip = refTip;
            return this;
        }

        public CrashBean build() {
            return new CrashBean(this);
        }
    }
}
