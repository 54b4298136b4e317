/*
 * Holds one ad-report event. The constructor tags the entity with the ADREPORT event name and
 * copies the tip plus four string fields from a Builder, whose fields all start as empty strings.
 * The Builder is package-private, so code outside this package gets an AdBean through
 * BeanFactory.createAdBean. Setters can still change the four fields after the bean is built.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

public class AdBean extends BaseEntity {

    @ParamsName("trace_id")
    private String trackId;
    @ParamsName("fc_appid")
    private String fcAppId;
    @ParamsName("fc_sdk_ver")
    private String sdkVer;
    @ParamsName("ad_value")
    private String adValue;

    /**
     * The event name is set first from EventType.ADREPORT, so every AdBean carries that name. The
     * four own fields are assigned directly here rather than through their setters.
     */
    public AdBean(Builder builder) {
        setEvent(EventType.ADREPORT.getName());
        setTip(builder.tip);
        this.trackId = builder.trackId;
        this.fcAppId = builder.fcAppId;
        this.sdkVer = builder.fcSdkVer;
        this.adValue = builder.adValue;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getFcAppId() {
        return fcAppId;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public String getAdValue() {
        return adValue;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setFcAppId(String fcAppId) {
        this.fcAppId = fcAppId;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public void setAdValue(String adValue) {
        this.adValue = adValue;
    }

    final static class Builder {

        private String tip = "";
        private String trackId = "";
        private String fcAppId = "";
        private String fcSdkVer = "";
        private String adValue = "";

        public Builder() {
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setTrackId(String trackId) {
            this.trackId = trackId;
            return this;
        }

        public Builder setFcAppId(String fcAppId) {
            this.fcAppId = fcAppId;
            return this;
        }

        public Builder setFcSdkVer(String fcSdkVer) {
            this.fcSdkVer = fcSdkVer;
            return this;
        }

        public Builder setAdValue(String adValue) {
            this.adValue = adValue;
            return this;
        }

        public AdBean build() {
            return new AdBean(this);
        }
    }
}
