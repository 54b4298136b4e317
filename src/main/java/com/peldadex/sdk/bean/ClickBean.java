/*
 * Holds a click event whose extra field is a free-form method string. The private constructor sets
 * the CLICK event name and copies the tip, refTip and method from its Builder.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.analytics.EventType;

class ClickBean extends BaseEntity {


    private String method = "";


    private ClickBean(Builder builder) {
        setEvent(EventType.CLICK.getName());
        setTip(builder.tip);
        setRefTip(builder.refTip);
        setMethod(builder.method);
    }


    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Every field here starts as an empty string, so a click built with only a tip still carries
     * an empty refTip and method.
     */
    final static class Builder {

        private String tip = "";
        private String refTip = "";
        private String method = "";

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

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public ClickBean build() {
            return new ClickBean(this);
        }
    }
}
