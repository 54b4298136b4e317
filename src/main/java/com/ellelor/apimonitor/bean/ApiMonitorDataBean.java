/*
 * Immutable record of one monitored HTTP request, filled in through its Builder. The builder keeps
 * each timing phase as a list, and each add call appends, so repeated calls for the same phase
 * accumulate; build() sums each list into one total and copies the IP list. Nothing is validated:
 * unset strings stay null, port and netCode stay null, numbers stay 0 and success stays false.
 */
package com.ellelor.apimonitor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：一次请求的监控数据，各环节耗时为该环节所有记录之和
 */
public class ApiMonitorDataBean {
    private final String appId;
    private final String userId;
    private final int appVersionCode;
    private final int sdkVersionCode;
    private final String channel;
    private final long dateTime;
    private final String scheme;
    private final String host;
    /**
     * Boxed so that a request with no port set can be told apart from port 0; it stays null unless
     * setPort was called.
     */
    private final Integer port;
    private final String path;
    /**
     * A copy made in the constructor, so IPs added to the builder after build() do not appear in
     * this record.
     */
    private final List<String> ips;
    /**
     * Null when setNetCode was never called, for example when the request failed before any
     * response code was known.
     */
    private final Integer netCode;
    /**
     * Total of all addDns values, not the last one: addDns(12) followed by addDns(8) gives 20. The
     * other phase totals below follow the same rule.
     */
    private final long dns;
    private final long connect;
    private final long handShake;
    private final long requestDataSend;
    private final long responseFirstByte;
    private final long responseAllByte;
    /**
     * Set in one step through setAllDuration and not derived from the phase totals, so it need not
     * equal their sum.
     */
    private final long allDuration;
    private final boolean success;
    private final String errorMsg;

    /**
     * Each field is read from the builder exactly once, at build time; later builder changes leave
     * this record as it is.
     */
    private ApiMonitorDataBean(Builder builder) {
        appId = builder.appId;
        userId = builder.userId;
        appVersionCode = builder.appVersionCode;
        sdkVersionCode = builder.sdkVersionCode;
        channel = builder.channel;
        dateTime = builder.dateTime;
        scheme = builder.scheme;
        host = builder.host;
        port = builder.port;
        path = builder.path;
        ips = new ArrayList<>(builder.ips);
        netCode = builder.netCode;
        dns = sum(builder.dns);
        connect = sum(builder.connect);
        handShake = sum(builder.handShake);
        requestDataSend = sum(builder.requestDataSend);
        responseFirstByte = sum(builder.responseFirstByte);
        responseAllByte = sum(builder.responseAllByte);
        allDuration = builder.allDuration;
        success = builder.success;
        errorMsg = builder.errorMsg;
    }

    /**
     * An empty list gives 0, so a phase that was never recorded reports 0. Entries come from long
     * parameters and are never null; a very large total wraps as ordinary long addition.
     */
    private static long sum(List<Long> values) {
        long total = 0;
        for (Long value : values) {
            total += value;
        }
        return total;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public String getChannel() {
        return channel;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns this record's own list, not a copy, so a caller that modifies it changes what other
     * readers of this record see.
     */
    public List<String> getIps() {
        return ips;
    }

    public Integer getNetCode() {
        return netCode;
    }

    public long getDns() {
        return dns;
    }

    public long getConnect() {
        return connect;
    }

    public long getHandShake() {
        return handShake;
    }

    public long getRequestDataSend() {
        return requestDataSend;
    }

    public long getResponseFirstByte() {
        return responseFirstByte;
    }

    public long getResponseAllByte() {
        return responseAllByte;
    }

    public long getAllDuration() {
        return allDuration;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Setters return the builder for chaining. build() may be called more than once; each record
     * sums whatever has been added so far, so a second build includes the durations from before
     * the first.
     */
    public static class Builder {
        private String appId;
        private String userId;
        private int appVersionCode;
        private int sdkVersionCode;
        private String channel;
        private long dateTime;
        private String scheme;
        private String host;
        private Integer port;
        private String path;
        /**
         * Fixed per builder; every addIp call appends, and duplicates are kept.
         */
        private final List<String> ips = new ArrayList<>();
        private Integer netCode;
        /**
         * Every phase list starts empty, so a phase with no add call sums to 0 in the built
         * record.
         */
        private final List<Long> dns = new ArrayList<>();
        private final List<Long> connect = new ArrayList<>();
        private final List<Long> handShake = new ArrayList<>();
        private final List<Long> requestDataSend = new ArrayList<>();
        private final List<Long> responseFirstByte = new ArrayList<>();
        private final List<Long> responseAllByte = new ArrayList<>();
        private long allDuration;
        private boolean success;
        private String errorMsg;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAppVersionCode(int appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder setSdkVersionCode(int sdkVersionCode) {
            this.sdkVersionCode = sdkVersionCode;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDateTime(long dateTime) {
            this.dateTime = dateTime;
            return this;
        }

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        /**
         * The int is boxed into the Integer field, so from this call on getPort no longer returns
         * null.
         */
        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * Appends rather than replaces; build() adds all entries for this phase together.
         */
        public Builder addDns(long duration) {
            dns.add(duration);
            return this;
        }

        public Builder addConnect(long duration) {
            connect.add(duration);
            return this;
        }

        public Builder addHandShake(long duration) {
            handShake.add(duration);
            return this;
        }

        public Builder addRequestDataSend(long duration) {
            requestDataSend.add(duration);
            return this;
        }

        public Builder addResponseFirstByte(long duration) {
            responseFirstByte.add(duration);
            return this;
        }

        public Builder addResponseAllByte(long duration) {
            responseAllByte.add(duration);
            return this;
        }

        public Builder addIp(String ip) {
            ips.add(ip);
            return this;
        }

        public Builder setNetCode(int netCode) {
            this.netCode = netCode;
            return this;
        }

        /**
         * Lets the code filling the builder check whether a response code has been recorded yet;
         * it is null until setNetCode runs.
         */
        public Integer getNetCode() {
            return netCode;
        }

        public Builder setAllDuration(long allDuration) {
            this.allDuration = allDuration;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        /**
         * Sums the phases and copies the IP list in the private constructor, which is the only way
         * to create a record.
         */
        public ApiMonitorDataBean build() {
            return new ApiMonitorDataBean(this);
        }
    }
}
