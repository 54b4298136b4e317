/*
 * Checks what the OkHttp event listener reports to ApiMonitorManager's callback for three
 * outcomes: a 200, a 500 and a refused connection. Each test uses a real local server, or a port
 * with nothing listening, and records reports in two lists. JUnit makes a new instance per test,
 * so the lists and the client start fresh each time.
 */
package com.ellelor.apimonitor.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelor.apimonitor.ApiMonitorManager;
import com.ellelor.apimonitor.bean.ApiMonitorDataBean;
import com.ellelor.apimonitor.bean.NetState;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiMonitorEventListenerTest {
    private final List<ApiMonitorDataBean> successes = new ArrayList<>();
    private final List<ApiMonitorDataBean> failures = new ArrayList<>();
    /**
     * The tests rely on reports reaching the manager's callback even though both factory arguments
     * are null.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .eventListenerFactory(new ApiMonitorEventListenerFactory(null, null)).build();

    @Before
    public void setUp() {
        ApiMonitorManager.getInstance().init(RuntimeEnvironment.getApplication(),
                "app", null, 1, "default", new ApiMonitorCallBack() {
                    @Override
                    public void onSuccessReport(ApiMonitorDataBean success, NetState netState) {
                        successes.add(success);
                    }

                    @Override
                    public void onFailReport(ApiMonitorDataBean fault, NetState netState) {
                        failures.add(fault);
                    }

                    @Override
                    public String getPingDomain() {
                        return null;
                    }
                });
    }

    private HttpServer serve(int code) throws IOException {
        // Port 0 lets the system pick a free port, which the tests read back through getAddress,
        // so runs never clash on a fixed port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path answers with the given status and the two-byte body "ok". Sending the
            // length with the headers lets the client read a complete body.
            byte[] body = "ok".getBytes();
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void successfulCallReportsUrlPartsAndCode() throws IOException {
        HttpServer server = serve(200);
        int port = server.getAddress().getPort();
        try (Response response = client.newCall(new Request.Builder()
                .url("http://127.0.0.1:" + port + "/user/getToken_v3?a=1").build()).execute()) {
            // Reading and then closing the body ends the call, which is when OkHttp signals call
            // end to its event listener; the assertions run only after that.
            response.body().string();
        } finally {
            server.stop(0);
        }
        assertEquals(1, successes.size());
        assertEquals(0, failures.size());
        ApiMonitorDataBean bean = successes.get(0);
        assertEquals("http", bean.getScheme());
        assertEquals("127.0.0.1", bean.getHost());
        assertEquals(Integer.valueOf(port), bean.getPort());
        // The query is not part of the reported path: "?a=1" is dropped from
        // "/user/getToken_v3?a=1".
        assertEquals("/user/getToken_v3", bean.getPath());
        assertEquals(Integer.valueOf(200), bean.getNetCode());
        assertNull(bean.getErrorMsg());
        assertTrue(bean.getIps().get(0).endsWith("|127.0.0.1:" + port));
    }

    @Test
    public void non2xxCallIsReportedAsFailure() throws IOException {
        HttpServer server = serve(500);
        // A 500 completes the exchange without an exception, yet the monitor files it under
        // failures and keeps the code.
        try (Response response = client.newCall(new Request.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/x").build()).execute()) {
            response.body().string();
        } finally {
            server.stop(0);
        }
        assertEquals(0, successes.size());
        assertEquals(1, failures.size());
        assertEquals(Integer.valueOf(500), failures.get(0).getNetCode());
    }

    @Test
    public void refusedConnectionReportsTheErrorOnce() throws IOException {
        int port;
        // The socket is opened on port 0 and closed at once, leaving a port that nobody is
        // listening on, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + port + "/x").build()).execute();
            // Reached only if execute returns, which would mean something answered on the closed
            // port.
            fail("connection should be refused");
        } catch (IOException expected) {
            // the call fails; the monitor reports it
        }
        // Exactly one failure is reported. Its message is the exception class name, and it has no
        // HTTP code because no response ever arrived.
        assertEquals(0, successes.size());
        assertEquals(1, failures.size());
        ApiMonitorDataBean bean = failures.get(0);
        assertNotNull(bean.getErrorMsg());
        assertEquals("java.net.ConnectException", bean.getErrorMsg());
        assertNull(bean.getNetCode());
    }
}
