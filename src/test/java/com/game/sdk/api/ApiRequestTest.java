/*
 * Runs ApiRequest against a local HTTP server bound to a free loopback port that answers each path
 * with a fixed body. It checks the fields every request adds and the sign over them, then how each
 * answer becomes the callback's code and message: success with data, an expired token, a refusal,
 * a missing code, a non-JSON page, an HTTP 500 and no server at all. It also shows that UserApi
 * reports a missing data object under the name of its own call. Each test calls enterGame() before
 * serve(), and the server is stopped after every test.
 */
package com.game.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.data.UUser;
import com.sun.net.httpserver.HttpServer;
import com.torsavia.gaiaadventure.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import server.SdkServer;

/** ApiRequest's envelope (added fields and sign) and how it reads each kind of answer; UserApi's parse failures. */
public class ApiRequestTest extends AppTest {
    /**
     * Form fields of the last request, refilled by the server thread on every call.
     */
    private final Map<String, String> received = new HashMap<>();
    private HttpServer answers;
    private String base;

    /** A server answering each path with a fixed status and body, keeping the last request's form fields. */
    private void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        answers = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answers.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            synchronized (received) {
                received.clear();
                // The body is form-encoded; an empty body still gives one entry, an empty key with
                // an empty value.
                for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    received.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            // Any path not listed, UserApi's included, gets code 0 with no data.
            String body = path.equals("/ok") ? "{\"code\":0,\"msg\":\"\",\"data\":{\"x\":1}}"
                    : path.equals("/token") ? "{\"code\":2,\"msg\":\"expired\"}"
                    : path.equals("/refused") ? "{\"code\":9,\"msg\":\"nope\"}"
                    : path.equals("/nocode") ? "{\"msg\":\"what\"}"
                    : path.equals("/page") ? "<html>hi</html>"
                    : path.equals("/broken") ? "" : "{\"code\":0,\"msg\":\"no data\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // HttpServer takes -1 as no body at all; 0 would mean a chunked body of unknown
            // length.
            ex.sendResponseHeaders(path.equals("/broken") ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
        answers.start();
        base = "http://127.0.0.1:" + answers.getAddress().getPort();
    }

    @After
    public void stopServing() {
        if (answers != null) {
            answers.stop(0);
        }
    }

    /** The callback's answer: "ok <response>" or "<code> <msg>". */
    private static String call(ApiRequest.Builder request) throws Exception {
        // The callback may run on another thread; the future carries its answer back, and the 20 s
        // wait turns a callback that never comes into a test failure.
        CompletableFuture<String> result = new CompletableFuture<>();
        request.build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                result.complete("ok " + response.optJSONObject("data"));
            }

            @Override
            public void onFailed(int code, String msg) {
                result.complete(code + " " + msg);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    private static String user(java.util.function.Consumer<IApiListener<UUser>> api) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        api.accept(new IApiListener<UUser>() {
            @Override
            public void onSuccess(UUser value) {
                result.complete("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                result.complete(code + " " + msg);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void requestsCarryAppTimeAndPackSignedWithTheAppKey() throws Exception {
        enterGame();
        serve();
        long now = System.currentTimeMillis() / 1000;
        // The empty param is there to show that empty values are left out before signing.
        assertEquals("ok {\"x\":1}", call(new ApiRequest.Builder(base + "/ok").addParam("uid", "42").addParam("empty", "")));
        Map<String, String> sent = new HashMap<>(received);
        assertEquals("1", sent.get("appID"));
        // Timestamp in seconds, allowed up to 5 s from the test's own clock.
        assertTrue(Math.abs(Long.parseLong(sent.get("timestamp")) - now) <= 5);
        assertTrue(sent.containsKey("packID"));
        assertFalse(sent.containsKey("empty"));
        // The sign covers every other field, so it is taken out before the sign is recomputed with
        // the app key.
        String sign = sent.remove("sign");
        assertEquals(SdkServer.sign(sent, "ug-dev-app-key-0001"), sign);

        // a caller's own appID is kept and signed as sent
        call(new ApiRequest.Builder(base + "/ok").addParam("appID", "5"));
        // Read without copying: the server stores the fields before answering, so they are
        // complete once the callback has run.
        assertEquals("5", received.get("appID"));
    }

    @Test
    public void answersMapToSuccessTokenInvalidFailureParseAndNetworkCodes() throws Exception {
        enterGame();
        serve();
        // Per these assertions, server code 2 arrives as 5 and any other non-zero or missing code
        // as 1 with the server's msg; a non-JSON body gives 3, and a 500 or a refused connection
        // gives 2.
        assertEquals("5 expired", call(new ApiRequest.Builder(base + "/token")));
        assertEquals("1 nope", call(new ApiRequest.Builder(base + "/refused")));
        assertEquals("1 what", call(new ApiRequest.Builder(base + "/nocode")));
        assertEquals("3 api response parse failed", call(new ApiRequest.Builder(base + "/page")));
        assertEquals("2 api request failed. network error", call(new ApiRequest.Builder(base + "/broken")));
        // With the server stopped the connection is refused, which gives the same network code as
        // the 500.
        answers.stop(0);
        assertEquals("2 api request failed. network error", call(new ApiRequest.Builder(base + "/ok")));
    }

    @Test
    public void userApiParseFailuresNameTheirOwnCall() throws Exception {
        enterGame();
        serve();
        // Points UserApi at the test server, where every path gets the default answer without
        // data.
        GlobalConfig.getInstance().getLocalConfigs().put("ug.server.url", base); // every answer: code 0, no data
        assertEquals("4 qq bind response parse failed", user(l -> UserApi.qqBind("token", "openid", "10001", l)));
        assertEquals("4 registerWithAuto response parse failed", user(l -> UserApi.registerWithAuto("device", l)));
    }
}
