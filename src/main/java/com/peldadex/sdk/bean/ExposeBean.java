/*
 * Holds an expose event with one integer type. The private constructor sets the EXPOSE event name
 * and copies the tip, refTip and type from its Builder.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.analytics.AConstants;
import com.peldadex.sdk.analytics.EventType;

class ExposeBean extends BaseEntity {

    private int type;


    private ExposeBean(Builder builder) {
        setEvent(EventType.EXPOSE.getName());
        setTip(builder.tip);
        setRefTip(builder.refTip);
        setType(builder.type);
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The tip starts empty and the type starts at AConstants.DEFAULT_VALUE, but refTip starts as
     * null. Since no BeanFactory method sets refTip, factory-built entities pass null to
     * setRefTip.
     */
    final static class Builder {

        private String tip = "";
        private String refTip;
        private int type = AConstants.DEFAULT_VALUE;

        public Builder() {
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setRefTip(String refTip) {
            this.refTip = refTip;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public ExposeBean build() {
            return new ExposeBean(this);
        }
    }
}
