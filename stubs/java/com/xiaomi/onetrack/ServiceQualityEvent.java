// Stand-in for the Xiaomi OneTrack analytics SDK: one network request's service-quality record.
// The fields are kept in the order they were set; unset (null) ones are left out.
package com.xiaomi.onetrack;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceQualityEvent {

    public enum ResultType {
        SUCCESS, FAILED
    }

    private final Map<String, Object> mFields;

    private ServiceQualityEvent(Map<String, Object> fields) {
        mFields = fields;
    }

    @Override
    public String toString() {
        return mFields.toString();
    }

    public static class Builder {
        private final Map<String, Object> mFields = new LinkedHashMap<>();

        private Builder set(String key, Object value) {
            if (value != null) {
                mFields.put(key, value);
            }
            return this;
        }

        public Builder setResultType(ResultType resultType) {
            return set("resultType", resultType);
        }

        public Builder setNetSdkVersion(String netSdkVersion) {
            return set("netSdkVersion", netSdkVersion);
        }

        public Builder setExceptionTag(String exceptionTag) {
            return set("exceptionTag", exceptionTag);
        }

        public Builder setResponseCode(Integer responseCode) {
            return set("responseCode", responseCode);
        }

        public Builder setStatusCode(Integer statusCode) {
            return set("statusCode", statusCode);
        }

        public Builder setRequestTimestamp(Long requestTimestamp) {
            return set("requestTimestamp", requestTimestamp);
        }

        public Builder setScheme(String scheme) {
            return set("scheme", scheme);
        }

        public Builder setHost(String host) {
            return set("host", host);
        }

        public Builder setPort(Integer port) {
            return set("port", port);
        }

        public Builder setPath(String path) {
            return set("path", path);
        }

        public Builder setIps(String ips) {
            return set("ips", ips);
        }

        public Builder setDnsLookupTime(Long dnsLookupTime) {
            return set("dnsLookupTime", dnsLookupTime);
        }

        public Builder setTcpConnectTime(Long tcpConnectTime) {
            return set("tcpConnectTime", tcpConnectTime);
        }

        public Builder setHandshakeTime(Long handshakeTime) {
            return set("handshakeTime", handshakeTime);
        }

        public Builder setRequestDataSendTime(Long requestDataSendTime) {
            return set("requestDataSendTime", requestDataSendTime);
        }

        public Builder setReceiveFirstByteTime(Long receiveFirstByteTime) {
            return set("receiveFirstByteTime", receiveFirstByteTime);
        }

        public Builder setReceiveAllByteTime(Long receiveAllByteTime) {
            return set("receiveAllByteTime", receiveAllByteTime);
        }

        public Builder setDuration(Long duration) {
            return set("duration", duration);
        }

        public Builder setExtraParams(Map<String, Object> extraParams) {
            return set("extraParams", extraParams);
        }

        public Builder setRequestNetType(String requestNetType) {
            return set("requestNetType", requestNetType);
        }

        public ServiceQualityEvent build() {
            return new ServiceQualityEvent(mFields);
        }
    }
}
