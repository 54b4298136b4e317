/*
 * Holds reporting settings built through the nested Builder. The Builder collects values over its
 * defaults, create copies them into a new ReportConfigs, and the instance then exposes them
 * through getters. Only appUserId can change after creation, while appId and appKey are final.
 */
package com.peldadex.sdk;

public class ReportConfigs {
    /**
     * Fixed at construction; apart from appUserId, the other fields have getters but no setters.
     */
    private final String appId;
    private final String appKey;
    private String appVersion;
    private String appUserId;
    private int channelId;
    private int subChannelId;
    private boolean isLogEnable;
    private boolean isGlobalApp;
    private String dataRegion;
    private boolean accepted;

    /**
     * Copies each builder field, so later builder calls do not change an instance that already
     * exists; the String values are shared references.
     */
    public ReportConfigs(Builder builder) {
        appId = builder.appId;
        appKey = builder.appKey;
        appVersion = builder.appVersion;
        appUserId = builder.appUserId;
        channelId = builder.channelId;
        subChannelId = builder.subChannelId;
        isLogEnable = builder.isLogEnable;
        isGlobalApp = builder.isGlobalApp;
        dataRegion = builder.dataRegion;
        accepted = builder.accepted;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * The only mutator; replaces the value copied from the builder, which defaults to "unknown".
     */
    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getSubChannelId() {
        return subChannelId;
    }

    public boolean isLogEnable() {
        return isLogEnable;
    }

    public boolean isGlobalApp() {
        return isGlobalApp;
    }

    public String getDataRegion() {
        return dataRegion;
    }

    /**
     * Returns the value given to setCustomPrivacyPolicyAccepted, which is false unless the builder
     * set it.
     */
    public boolean isCustomPrivacyPolicyAccepted() {
        return accepted;
    }

    @Override
    public String toString() {
        // Lists every field, appKey included, in a fixed order.
        return "ReportConfigs{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", channelId=" + channelId +
                ", subChannelId=" + subChannelId +
                ", appVersion='" + appVersion + '\'' +
                ", appUserId='" + appUserId + '\'' +
                ", dataRegion='" + dataRegion + '\'' +
                ", isLogEnable=" + isLogEnable +
                ", isGlobalApp=" + isGlobalApp +
                ", accepted=" + accepted +
                '}';
    }

    /**
     * appId and appKey are required by the constructor, and every setter returns the same builder
     * so calls can be chained.
     */
    public static class Builder {
        private final String appId;
        private final String appKey;
        private String appVersion;
        /**
         * Defaults: user id "unknown", channel and sub-channel 0, logging on, not a global app,
         * policy not accepted. appVersion and dataRegion stay null unless set.
         */
        private String appUserId = "unknown";
        private int channelId = 0;
        private int subChannelId = 0;
        private boolean isLogEnable = true;
        private boolean isGlobalApp = false;
        private String dataRegion;
        private boolean accepted = false;

        public Builder(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setAppUserId(String appUserId) {
            this.appUserId = appUserId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setSubChannelId(int subChannelId) {
            this.subChannelId = subChannelId;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            isLogEnable = logEnable;
            return this;
        }

        public Builder setGlobalApp(boolean globalApp) {
            isGlobalApp = globalApp;
            return this;
        }

        public Builder setDataRegion(String dataRegion) {
            this.dataRegion = dataRegion;
            return this;
        }

        public Builder setCustomPrivacyPolicyAccepted(boolean accepted) {
            this.accepted = accepted;
            return this;
        }

        /**
         * Each call returns a new instance built from the builder's current values, so one builder
         * can produce several configs.
         */
        public ReportConfigs create() {
            return new ReportConfigs(this);
        }
    }
}
