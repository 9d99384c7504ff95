/*
 * Robolectric tests of RequestManager and DoRequestUtil covering a JSON answer, a server-declared
 * failure, a non-JSON body, an empty body and an unreachable network. Each test passes a Result
 * that records which callback fired. Callbacks are posted to the main looper, so await idles it
 * until Result.called flips or 15 seconds pass. configParams signs the config request the way the
 * server checks it, so a wrong key yields the server's "sign error" JSON rather than a transport
 * error. Two tests also check the loading dialog through the dialogs Robolectric records as shown.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.view.SDKProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Requests through RequestManager / DoRequestUtil to the server stand-in (stubs/server), reached by
 * the proxy and trust-store settings of the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RequestManagerTest {

    private static final String CONFIG_URL = "https://accounts.example/config_info";
    private static final String BEACON_URL = "https://collect.gameportal.example/ps.gif";

    /** What the callback was given. */
    private static class Result implements JsonCallback<JSONObject>, NetCallback<JSONObject> {
        volatile JSONObject json;
        volatile String error;
        /**
         * Set on both paths, so await can stop on either outcome and the last test can prove that
         * neither ran.
         */
        volatile boolean called;

        @Override
        public void callbackSuccess(JSONObject result) {
            json = result;
            called = true;
        }

        @Override
        public void callbackError(String errorMsg) {
            error = errorMsg;
            called = true;
        }
    }

    /** The params BusinessCallUtil.getZAState sends, signed as the server checks them. */
    private static Map<String, String> configParams(String secretKey) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = new HashMap<>();
        params.put("gameId", SDKConfig.PRODUCTID);
        params.put("gameCode", SDKConfig.GAMECODE);
        params.put("timeStamp", timeStamp);
        params.put("packageName", RuntimeEnvironment.getApplication().getPackageName());
        // The sign is the MD5 of PRODUCTID, GAMECODE, timeStamp and the key joined with no
        // separator; packageName is sent but not signed, and any other key changes the hash.
        params.put("sign", MD5Util.getMd5(SDKConfig.PRODUCTID + SDKConfig.GAMECODE + timeStamp + secretKey));
        return params;
    }

    /** Runs the main looper until the condition holds (callbacks are posted to it). */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the posted callbacks; the sleep leaves time for OkHttp's own threads to
            // answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs tasks still queued when the condition became true, such as hiding the
        // dialog, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SDKProgressDialog progressDialog() {
        // Dismissed dialogs stay in this list, which is how a hidden dialog is still found.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SDKProgressDialog) {
                return (SDKProgressDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void postWithLoading_jsonReachesCallback_dialogShownThenHidden() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Result result = new Result();

        // The true flag asks for the loading dialog.
        RequestManager.getInstance().doPostRequest(activity, CONFIG_URL, configParams(SDKConfig.SECRETKEY), true, result);
        await(() -> result.called);

        assertNull(result.error);
        assertEquals(1, result.json.getInt("result"));
        assertEquals(1, result.json.getJSONObject("data").getInt("ZA_STATE"));
        // shown while the request ran, hidden once it answered
        assertNotNull(progressDialog());
        assertFalse(progressDialog().isShowing());
    }

    @Test
    public void get_serverFailureComesBackAsJsonNotError() throws Exception {
        final Result result = new Result();

        RequestManager.getInstance().doGetRequest(RuntimeEnvironment.getApplication(), CONFIG_URL,
                configParams("wrong key"), result);
        await(() -> result.called);

        // A rejection by the server arrives through callbackSuccess with result 0, so callers must
        // check the result field.
        assertNull(result.error);
        assertEquals(0, result.json.getInt("result"));
        assertEquals("sign error", result.json.getString("msg"));
    }

    @Test
    public void nonJsonBody_isAnError() throws Exception {
        final Result result = new Result();
        Map<String, String> click = new HashMap<>();
        click.put("gid", SDKConfig.PRODUCTID);
        click.put("id", "10");
        click.put("ext", "7");

        // The float menu's click beacon answers with a GIF.
        DoRequestUtil.getInstance().doGetRequest(RuntimeEnvironment.getApplication(), BEACON_URL, click, result);
        await(() -> result.called);

        assertNull(result.json);
        // The error text is passed as the assertion message so a failure shows what the parser
        // reported.
        assertTrue(result.error, result.error.contains("JSONObject"));
    }

    @Test
    public void emptyBody_noCallback_dialogHidden() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Result result = new Result();
        // Port 0 takes any free port; a backlog of 1 on loopback is enough for the single request.
        try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Reads header lines up to the blank line ending the request head; any
                    // exception, including an early close, is swallowed by the catch.
                    while (!in.readLine().isEmpty()) {
                        // request head
                    }
                    // A 200 with Content-Length 0 and a closed connection gives the client an
                    // empty body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception ignored) {
                    // the test fails on its own by timing out
                }
            }).start();

            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            RequestManager.getInstance().doGetRequest(activity, url, null, true, result);
            // No callback comes for an empty body, so the wait is on the dialog being hidden
            // instead.
            await(() -> progressDialog() != null && !progressDialog().isShowing());
        }

        assertFalse(result.called);
    }

    @Test
    public void noNetwork_isAnError() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // Closing the socket leaves a port that was free a moment ago with no listener.
            closedPort = socket.getLocalPort();
        }
        String proxyPort = System.getProperty("https.proxyPort");
        // The HTTPS proxy now points at that port, so the connection is refused.
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        // Drops pooled connections that already reach the working proxy; otherwise the request
        // could reuse one and succeed.
        RequestManager.getInstance().getOkHttpClient().connectionPool().evictAll();
        try {
            final Result result = new Result();
            RequestManager.getInstance().doPostRequest(RuntimeEnvironment.getApplication(), CONFIG_URL,
                    configParams(SDKConfig.SECRETKEY), result);
            await(() -> result.called);

            assertNull(result.json);
            assertNotNull(result.error);
        } finally {
            // Restores the proxy port for later tests in the same JVM.
            System.setProperty("https.proxyPort", proxyPort);
        }
    }
}
