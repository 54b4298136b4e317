/*
 * Times the phases of one OkHttp call and hands the result to ApiMonitorManager as a success or
 * failure record. The constructor checks the request host against the black and white lists. When
 * the host passes, it fills the builder with app, user and URL data; while shouldMonitor is false,
 * every callback only calls super. Start callbacks stamp lastTimeStamp, and the matching end
 * callbacks add the time since that stamp to a list in the builder, so each phase is timed from
 * the latest stamp before it. callEnd or callFailed closes the record, and failReport sends at
 * most one failure per listener.
 */
package com.ellelor.apimonitor.okhttp;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ellelor.apimonitor.ApiMonitorManager;
import com.ellelor.apimonitor.bean.ApiMonitorDataBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @description：用于监控API请求的过程,并进行数据上报
 */
public class ApiMonitorEventListener extends EventListener {
    /**
     * Tag passed to the manager's log printers; logging happens only while
     * ApiMonitorManager.showLog is set.
     */
    private static final String TAG = "QA_EVENT_LISTENER";
    //判断是否需要监控
    private boolean shouldMonitor = false;
    //是否发生了重定向
    private boolean isRedirect = false;
    //请求是否已经进行了错误上报
    private boolean hasReportError = false;
    //初始化builder类
    private ApiMonitorDataBean.Builder builder = new ApiMonitorDataBean.Builder();
    //请求开始时间
    private long requestStartStamp = 0;
    //上一个环节的时间戳
    private long lastTimeStamp = 0;
    //TLS安全握手的开始时间戳
    private long handShakeStartTimeStamp = 0;
    //当前监控的请求
    protected Call call;
    //请求白名单，如果存在，那么将只对白名单内的域名进行统计
    protected Set<String> whiteBaseUrls;
    //请求黑名单，如果存在，那么将不对黑名单内的域名进行统计
    protected Set<String> blackBaseUrls;

    /**
     * All timing and report state lives in instance fields, so each call needs its own listener.
     * If the call, its request or its URL is null, shouldMonitor stays false and the listener
     * records nothing.
     */
    public ApiMonitorEventListener(Call call,
                                   Set<String> whiteBaseUrls, Set<String> blackBaseUrls,
                                   UrlPathAdapter urlPathAdapter) {
        this.hasReportError = false;
        this.call = call;
        this.whiteBaseUrls = whiteBaseUrls;
        this.blackBaseUrls = blackBaseUrls;
        //若是http调用中的call调用为空，那么就不进行相关的log上报了
        if (call == null || call.request() == null || call.request().url() == null) {
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogW(TAG, "初始化:call为null,或请求url为null");
            }
            return;
        }
        HttpUrl httpUrl = call.request().url();
        //根据黑白名单设置是否进行上报
        this.shouldMonitor = checkMonitor(httpUrl.host());
        if (shouldMonitor) {
            // dateTime uses the wall clock for the record, while the phase timings use
            // SystemClock.elapsedRealtime, which clock changes do not move.
            builder.setAppId(ApiMonitorManager.getInstance().getAppId())
                    .setUserId(ApiMonitorManager.getInstance().getUserId())
                    .setAppVersionCode(ApiMonitorManager.getInstance().getAppVersionCode())
                    .setSdkVersionCode(ApiMonitorManager.getInstance().getSdkVersionCode())
                    .setChannel(ApiMonitorManager.getInstance().getChannel())
                    .setDateTime(System.currentTimeMillis());

            //url参数设置
            builder.setScheme(httpUrl.scheme());
            builder.setHost(httpUrl.host());
            // The port is set only when positive; otherwise the builder keeps whatever value it
            // already holds.
            if (httpUrl.port() > 0) {
                builder.setPort(httpUrl.port());
            }
            String customUrlPath = null;
            if (urlPathAdapter != null) {
                customUrlPath = urlPathAdapter.getUrlPath(httpUrl);
            }
            // A null from the adapter falls back to the encoded path, so "/a%20b" stays
            // percent-encoded; the log below always prints the encoded path, even when a custom
            // path was stored.
            builder.setPath(customUrlPath == null ? httpUrl.encodedPath() : customUrlPath);
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "初始化:数据塞入：scheme=" + httpUrl.scheme()
                        + "  host=" + httpUrl.host()
                        + "  port=" + httpUrl.port()
                        + "  path=" + httpUrl.encodedPath());
            }
        } else {
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "初始化:根据黑/白名单，不需要被监控的请求");
            }
        }
    }


    @Override
    public void callStart(Call call) {
        if (shouldMonitor) {
            // Start of the whole call; callEnd, callFailed and connectFailed subtract this stamp
            // to get the total duration.
            requestStartStamp = SystemClock.elapsedRealtime();
            lastTimeStamp = requestStartStamp;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "callStart:请求开始");
            }
        }
        super.callStart(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        if (shouldMonitor) {
            // DNS is timed from this stamp, not from callStart.
            lastTimeStamp = SystemClock.elapsedRealtime();
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "dnsStart:DNS解析开始");
            }
        }
        super.dnsStart(call, domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        if (shouldMonitor) {
            long current = SystemClock.elapsedRealtime();
            // Example: dnsStart at 1000 ms and dnsEnd at 1030 ms add 30 to the DNS list.
            long durationTime = current - lastTimeStamp;
            builder.addDns(durationTime);
            lastTimeStamp = current;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "dnsEnd:DNS解析结束 耗时= " + durationTime);
            }
        }
        super.dnsEnd(call, domainName, inetAddressList);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (shouldMonitor) {
            //连接开始时记录一条耗时为0的DNS数据
            builder.addDns(0);
            // Every connect attempt adds that zero, so a call that did resolve DNS holds both the
            // measured value and a zero; this stamp is the base for the connect time in
            // connectEnd.
            lastTimeStamp = SystemClock.elapsedRealtime();
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "connectStart:连接开始");
            }
        }
        super.connectStart(call, inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        if (shouldMonitor) {
            // The handshake uses its own stamp so that lastTimeStamp keeps running from
            // connectStart.
            handShakeStartTimeStamp = SystemClock.elapsedRealtime();
        }
        super.secureConnectStart(call);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if (shouldMonitor) {
            long current = SystemClock.elapsedRealtime();
            // Example: secureConnectStart at 1040 and secureConnectEnd at 1100 add 60 to the
            // handshake list.
            long durationTime = current - handShakeStartTimeStamp;
            builder.addHandShake(durationTime);
            handShakeStartTimeStamp = current;
        }
        super.secureConnectEnd(call, handshake);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        if (shouldMonitor) {
            // A zero handshake entry is added on every successful connect, after any real entry
            // from secureConnectEnd, so plain connections without TLS still get a handshake value.
            builder.addHandShake(0);
            long current = SystemClock.elapsedRealtime();

            // This is measured from connectStart's stamp, so it includes TLS time. For example,
            // connectStart at 1000, a handshake from 1040 to 1100 and connectEnd at 1110 give a
            // connect time of 110, not 50.
            long durationTime = current - lastTimeStamp;
            builder.addConnect(durationTime);
            lastTimeStamp = current;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "connectEnd:连接成功 耗时= " + durationTime + "");
            }

            if (inetSocketAddress != null) {
                // The text is the host name, then, when an address was resolved, a bar, the IP
                // text, a colon and the port; with no resolved address only the host name is kept.
                String ipInfo = inetSocketAddress.getHostName()
                        + (inetSocketAddress.getAddress() == null ? "" : ("|" + inetSocketAddress.getAddress().getHostAddress() + ":" + inetSocketAddress.getPort()));
                builder.addIp(ipInfo);
                if (ApiMonitorManager.showLog) {
                    ApiMonitorManager.getInstance().printLogD(TAG, "connectEnd:连接成功 具体地址= " + ipInfo);
                }
            }
        }
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress,
                              Proxy proxy, Protocol protocol, IOException ioe) {
        if (shouldMonitor) {
            // This marks the record as failed, with a total duration and an error name, but sends
            // nothing. A later callFailed reports it, and a later callEnd overwrites duration and
            // success if another route works.
            lastTimeStamp = SystemClock.elapsedRealtime();
            builder.setAllDuration(lastTimeStamp - requestStartStamp);
            builder.setSuccess(false);
            if (inetSocketAddress != null) {
                String ipInfo = inetSocketAddress.getHostName()
                        + (inetSocketAddress.getAddress() == null ?
                        "" : ("|" + inetSocketAddress.getAddress().getHostAddress() + ":" + inetSocketAddress.getPort()));
                builder.addIp(ipInfo);
                if (ApiMonitorManager.showLog) {
                    ApiMonitorManager.getInstance().printLogW(TAG, "connectFailed:连接失败 具体地址= " + ipInfo);
                }
            }
            String error = "";
            if (ioe != null) {
                // Only the exception's class name is kept, not its message; a null exception
                // leaves an empty string.
                error = ioe.getClass().getName();
            }
            builder.setErrorMsg(error);
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogW(TAG, "connectFailed:连接失败 失败原因= " + error);
            }
        }
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // Each time a connection is acquired, a zero is added to the DNS, handshake and connect
        // lists, so these lists can hold more entries than there were real phases.
        if (shouldMonitor) {
            //缓存复用，故而耗时都为0
            builder.addDns(0);
            builder.addHandShake(0);
            builder.addConnect(0);

        }
        super.connectionAcquired(call, connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        if (shouldMonitor) {
        }
        super.connectionReleased(call, connection);
    }


    @Override
    public void requestHeadersStart(Call call) {
        if (shouldMonitor) {
            // The send time of the request headers is measured from this stamp.
            lastTimeStamp = SystemClock.elapsedRealtime();
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "requestHeadersStart:开始发送请求头");
            }
        }
        super.requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if (shouldMonitor) {
            long current = SystemClock.elapsedRealtime();
            long durationTime = current - lastTimeStamp;
            // Headers and body each add their own entry to the request-send list, so a request
            // with a body gives two entries.
            builder.addRequestDataSend(durationTime);
            lastTimeStamp = current;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "requestHeadersEnd:请求头发送成功");
            }
        }
        super.requestHeadersEnd(call, request);
    }

    @Override
    public void requestBodyStart(Call call) {
        if (shouldMonitor) {
            // The send time of the request body is measured from this stamp, apart from the
            // headers.
            lastTimeStamp = SystemClock.elapsedRealtime();
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "requestBodyStart:开始发送请求体");
            }
        }
        super.requestBodyStart(call);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if (shouldMonitor) {
            long current = SystemClock.elapsedRealtime();
            long durationTime = current - lastTimeStamp;
            builder.addRequestDataSend(durationTime);
            lastTimeStamp = current;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "requestBodyEnd:请求体发送成功");
            }
        }
        super.requestBodyEnd(call, byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (shouldMonitor) {
        }
        super.responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (shouldMonitor) {
            if (response != null) {
                // A redirect response leaves netCode unset, so only the code of the final response
                // is recorded; isRedirect keeps the flag of the latest response for callEnd.
                isRedirect = response.isRedirect();
                if (!isRedirect) {
                    builder.setNetCode(response.code());
                }
            }
            long current = SystemClock.elapsedRealtime();
            // responseHeadersStart sets no stamp, so this time to first byte runs from the end of
            // the request headers or body, whichever came last. Example: requestBodyEnd at 2000
            // and responseHeadersEnd at 2150 add 150.
            long durationTime = current - lastTimeStamp;
            builder.addResponseFirstByte(durationTime);
            lastTimeStamp = current;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "开始接收数据");
            }
        }
        super.responseHeadersEnd(call, response);
    }

    @Override
    public void responseBodyStart(Call call) {
        if (shouldMonitor) {
            lastTimeStamp = SystemClock.elapsedRealtime();
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "responseBodyStart:开始接收请求体数据");
            }
        }
        super.responseBodyStart(call);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (shouldMonitor) {
            long current = SystemClock.elapsedRealtime();
            long durationTime = current - lastTimeStamp;
            // This covers only the span from responseBodyStart to responseBodyEnd; the gap after
            // the headers is not counted in any list.
            builder.addResponseAllByte(durationTime);
            lastTimeStamp = current;
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogD(TAG, "responseBodyEnd:请求体数据接收完成 耗时= " + durationTime);
            }
        }
        super.responseBodyEnd(call, byteCount);
    }

    @Override
    public void callEnd(Call call) {
        if (shouldMonitor) {
            lastTimeStamp = SystemClock.elapsedRealtime();
            // When the last response seen was a redirect, callEnd sends no report at all.
            if (!isRedirect) {
                //还应保证是2xx才算是真正的成功
                builder.setAllDuration(lastTimeStamp - requestStartStamp);
                // success is set to true for any call that does not end on a redirect; the status
                // code then decides which report is sent. Example: code 200 clears errorMsg and
                // calls successReport, while 404 or a missing code goes to failReport with success
                // still true.
                builder.setSuccess(true);
                if (ApiMonitorManager.showLog) {
                    ApiMonitorManager.getInstance().printLogD(TAG, "callEnd:请求完成");
                }
                if (builder.getNetCode() != null && builder.getNetCode() >= 200 && builder.getNetCode() < 300) {
                    // This clears any error name left by an earlier connectFailed on a route that
                    // the call then left.
                    builder.setErrorMsg(null);
                    successReport();
                } else {
                    failReport();
                }
            }
        }
        super.callEnd(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (shouldMonitor) {
            lastTimeStamp = SystemClock.elapsedRealtime();
            builder.setAllDuration(lastTimeStamp - requestStartStamp);
            builder.setSuccess(false);
            String error = "";
            if (ioe != null) {
                error = ioe.getClass().getName();
            }
            builder.setErrorMsg(error);
            if (ApiMonitorManager.showLog) {
                ApiMonitorManager.getInstance().printLogW(TAG, "callFailed:请求失败 失败原因= " + error);
            }
            // The report goes through failReport, so it is dropped if a failure was already sent
            // from this listener.
            failReport();
        }
        super.callFailed(call, ioe);
    }

    /**
     * 成功时的上报
     */
    private void successReport() {
        if (ApiMonitorManager.showLog) {
            ApiMonitorManager.getInstance().printLogD(TAG, "successReport:请求链路完全成功上报");
        }
        // Unlike failReport, this has no guard; each call builds a fresh bean from the builder's
        // current state.
        ApiMonitorManager.getInstance().sendMonitorSuccessData(builder.build());
    }


    /**
     * 失败时的上报，同一请求只上报一次
     */
    private void failReport() {
        // hasReportError is only ever set, never cleared, so one listener sends at most one
        // failure report.
        if (hasReportError) {
            return;
        }
        hasReportError = true;
        if (ApiMonitorManager.showLog) {
            ApiMonitorManager.getInstance().printLogW(TAG, "failReport:请求链路失败上报");
        }
        ApiMonitorManager.getInstance().sendMonitorFailData(builder.build());
    }

    /**
     * 白名单是否为空
     *
     * @return 白名单为null或没有内容时返回true
     */
    public boolean whiteListIsEmpty() {
        // A null list and an empty list are treated the same.
        return whiteBaseUrls == null || whiteBaseUrls.size() == 0;
    }

    /**
     * 黑名单是否为空
     *
     * @return 黑名单为null或没有内容时返回true
     */
    public boolean blackListIsEmpty() {
        return blackBaseUrls == null || blackBaseUrls.size() == 0;
    }

    /**
     * 判断是否需要上报
     */
    private boolean checkMonitor(String baseUrl) {
        // An empty or null host is never monitored.
        if (TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        // The black list wins over the white list, so a host in both is skipped. Membership is
        // tested with the set's contains on the full host string, so a subdomain is a different
        // entry from its parent.
        if (!blackListIsEmpty()) {
            if (blackBaseUrls.contains(baseUrl)) {
                return false;
            }
        }
        // With a non-empty white list only listed hosts pass; with no white list, every host not
        // on the black list is monitored.
        if (!whiteListIsEmpty()) {
            return whiteBaseUrls.contains(baseUrl);
        } else {
            return true;
        }
    }
}
