package com.peldadex.sdk.module.login;

/**
 * Settings of the phone-number login module, built once by the host: the game's app id and key,
 * the one-tap channel (23001 NetEase, 23002 Shanyan, anything else verify-code login) and that
 * channel's own app id and key.
 */
public class SetupConfig {

    private final int oauthChannel;
    private final String oauthAppId;

    /**
     * A built config cannot change afterwards; later builder calls do not reach it.
     */
    private SetupConfig(Builder builder) {
        this.oauthChannel = builder.oauthChannel;
        this.oauthAppId = builder.oauthAppId;
    }

    public int getOauthChannel() {
        return oauthChannel;
    }

    /**
     * The app id registered with the one-tap vendor; null when the host did not set one.
     */
    public String getOauthAppId() {
        return oauthAppId;
    }

    public static class Builder {
        private final String appId;
        private final String appKey;
        /**
         * Stays 0 unless set, and 0 is neither 23001 nor 23002.
         */
        private int oauthChannel;
        private String oauthAppId;
        private String oauthAppKey;
        private boolean debugEnable;

        public Builder(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }

        /**
         * Setters return the builder so calls chain: new Builder(id,
         * key).setOauthChannel(23002).create().
         */
        public Builder setOauthChannel(int oauthChannel) {
            this.oauthChannel = oauthChannel;
            return this;
        }

        public Builder setOauthAppId(String oauthAppId) {
            this.oauthAppId = oauthAppId;
            return this;
        }

        public Builder setOauthAppKey(String oauthAppKey) {
            this.oauthAppKey = oauthAppKey;
            return this;
        }

        public Builder setDebugEnable(boolean debugEnable) {
            this.debugEnable = debugEnable;
            return this;
        }

        /**
         * Each call builds a fresh config from the builder's current values.
         */
        public SetupConfig create() {
            return new SetupConfig(this);
        }
    }
}
