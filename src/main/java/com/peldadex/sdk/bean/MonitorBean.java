/*
 * Records the outcome and timing of one network request. It keeps the success flag, error tag,
 * response and HTTP status codes, retry count, scheme, host, port, path, resolved addresses,
 * per-phase durations and an open map of extras. Values are collected on the mutable Builder and
 * copied into the bean by build. The bean has only getters, so after building it can change only
 * through the shared extras map. Unlike the event beans, it does not extend BaseEntity, and
 * toString renders every field on one line.
 */
package com.peldadex.sdk.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * 网络监控实体类
 */
public class MonitorBean {

    private boolean isSuccess; // 请求是否成功
    private String netSdkVersion;// 网络SDK版本
    private String exceptionTag; // 异常类型 eg："Exception"
    /**
     * Boxed numeric fields stay null when the builder never set them, so callers must null-check
     * them before unboxing.
     */
    private Integer responseCode; // 服务器返回的code码
    private Integer statusCode; // 网络状态码 200 404
    private Integer retryCount;//请求重试次数
    private Long requestTime; // 请求req时间
    private String scheme; // 协议（http/https）
    private String host; // 请求host
    private Integer port; // 请求端口
    private String path; // 请求path
    private String ips; // 域名对应的ip集合
    /**
     * Each phase duration is stored as given. Nothing here derives one from another or checks that
     * they add up to duration.
     */
    private Long dnsLookupTime;// DNS 解析时长
    private Long tcpConnectTime;// TCP 连接时长
    private Long handshakeTime;// 握手时长
    private Long requestDataSendTime;// 请求体发送时长
    private Long receiveFirstByteTime;// 读取第一个字节时长
    private Long receiveAllByteTime;// 读取所有字节时长
    private Long duration;// 整个过程执行时长
    /**
     * Holds the builder's map by reference, so later changes to that map show up in this bean and
     * in toString.
     */
    private Map<String, Object> extraParams;// 拓展字段

    /**
     * Copies each builder field once, so later builder setter calls leave this bean unchanged,
     * apart from changes inside the extras map.
     */
    public MonitorBean(Builder builder) {
        isSuccess = builder.isSuccess;
        netSdkVersion = builder.netSdkVersion;
        exceptionTag = builder.exceptionTag;
        responseCode = builder.responseCode;
        statusCode = builder.statusCode;
        retryCount = builder.retryCount;
        requestTime = builder.requestTime;
        scheme = builder.scheme;
        host = builder.host;
        port = builder.port;
        path = builder.path;
        ips = builder.ips;
        dnsLookupTime = builder.dnsLookupTime;
        tcpConnectTime = builder.tcpConnectTime;
        handshakeTime = builder.handshakeTime;
        requestDataSendTime = builder.requestDataSendTime;
        receiveFirstByteTime = builder.receiveFirstByteTime;
        receiveAllByteTime = builder.receiveAllByteTime;
        duration = builder.duration;
        extraParams = builder.extraParams;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, and the flag prints as true or false. For example, a
        // bean built from an untouched builder begins "MonitorBean [isSuccess =false,netSdkVersion
        // =null". The extras map is shown through its own toString.
        return "MonitorBean [" +
                "isSuccess =" + isSuccess +
                ",netSdkVersion =" + netSdkVersion +
                ",exceptionTag =" + exceptionTag +
                ",responseCode =" + responseCode +
                ",statusCode =" + statusCode +
                ",retryCount =" + retryCount +
                ",requestTime =" + requestTime +
                ",scheme =" + scheme +
                ",host =" + host +
                ",port =" + port +
                ",path =" + path +
                ",ips =" + ips +
                ",dnsLookupTime =" + dnsLookupTime +
                ",tcpConnectTime =" + tcpConnectTime +
                ",handshakeTime =" + handshakeTime +
                ",requestDataSendTime =" + requestDataSendTime +
                ",receiveFirstByteTime =" + receiveFirstByteTime +
                ",receiveAllByteTime =" + receiveAllByteTime +
                ",duration =" + duration +
                ",extraParams =" + extraParams +
                "]";
    }

    /**
     * Returns false when the builder never set the flag.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public String getNetSdkVersion() {
        return netSdkVersion;
    }

    public String getExceptionTag() {
        return exceptionTag;
    }

    /**
     * Returns null when unset, and so does every Integer and Long getter below.
     */
    public Integer getResponseCode() {
        return responseCode;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public Long getRequestTime() {
        return requestTime;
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

    public String getIps() {
        return ips;
    }

    public Long getDnsLookupTime() {
        return dnsLookupTime;
    }

    public Long getTcpConnectTime() {
        return tcpConnectTime;
    }

    public Long getHandshakeTime() {
        return handshakeTime;
    }

    public Long getRequestDataSendTime() {
        return requestDataSendTime;
    }

    public Long getReceiveFirstByteTime() {
        return receiveFirstByteTime;
    }

    public Long getReceiveAllByteTime() {
        return receiveAllByteTime;
    }

    public Long getDuration() {
        return duration;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    /**
     * All fields start unset: isSuccess is false and every object field is null. The setters store
     * whatever they receive, null included, except setIps, which ignores a null array.
     */
    public static final class Builder {

        private boolean isSuccess;
        private String netSdkVersion;
        private String exceptionTag;
        private Integer responseCode;
        private Integer statusCode;
        private Integer retryCount;//请求重试次数
        private Long requestTime;
        private String scheme;
        private String host;
        private Integer port;
        private String path;
        private String ips;
        private Long dnsLookupTime;
        private Long tcpConnectTime;
        private Long handshakeTime;
        private Long requestDataSendTime;
        private Long receiveFirstByteTime;
        private Long receiveAllByteTime;
        private Long duration;
        private Map<String, Object> extraParams;

        /**
         * Can be called more than once. Each call yields a separate bean from the builder's
         * current values, and all of those beans share the same extras map.
         */
        public MonitorBean build() {
            return new MonitorBean(this);
        }

        public Builder setSuccess(boolean success) {
            isSuccess = success;
            return this;
        }

        public Builder setNetSdkVersion(String netSdkVersion) {
            this.netSdkVersion = netSdkVersion;
            return this;
        }

        public Builder setExceptionTag(String exceptionTag) {
            this.exceptionTag = exceptionTag;
            return this;
        }

        /**
         * Set independently of setStatusCode; the two codes are separate fields, and either may
         * stay null.
         */
        public Builder setResponseCode(Integer responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setStatusCode(Integer statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        /**
         * The count is stored as given, including null.
         */
        public Builder setRetryCount(Integer retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setRequestTime(Long requestTime) {
            this.requestTime = requestTime;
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

        public Builder setPort(Integer port) {
            this.port = port;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * Joins the given addresses with commas, so ("a", "b") yields "a,b", and a call with no
         * arguments yields an empty string.
         */
        public Builder setIps(String... ips) {
            // A null array, as from setIps((String[]) null), leaves any earlier value in place
            // instead of clearing it.
            if (ips != null) {
                this.ips = TextUtils.join(",", ips);
            }
            return this;
        }

        public Builder setDnsLookupTime(Long dnsLookupTime) {
            this.dnsLookupTime = dnsLookupTime;
            return this;
        }

        public Builder setTcpConnectTime(Long tcpConnectTime) {
            this.tcpConnectTime = tcpConnectTime;
            return this;
        }

        public Builder setHandshakeTime(Long handshakeTime) {
            this.handshakeTime = handshakeTime;
            return this;
        }

        public Builder setRequestDataSendTime(Long requestDataSendTime) {
            this.requestDataSendTime = requestDataSendTime;
            return this;
        }

        public Builder setReceiveFirstByteTime(Long receiveFirstByteTime) {
            this.receiveFirstByteTime = receiveFirstByteTime;
            return this;
        }

        public Builder setReceiveAllByteTime(Long receiveAllByteTime) {
            this.receiveAllByteTime = receiveAllByteTime;
            return this;
        }

        /**
         * Kept as its own value rather than computed from the phase times.
         */
        public Builder setDuration(Long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Stores the caller's map itself, not a copy.
         */
        public Builder setExtraParams(Map<String, Object> extraParams) {
            this.extraParams = extraParams;
            return this;
        }
    }
}
