/*
 * Sends form-encoded POST requests on a background executor and reports each one to an
 * IHttpClientListener. post hands the work to getExecutor, which creates a pool when none is live.
 * doPost encodes the map, writes the body, checks the status and reads the reply, and every path
 * ends in exactly one listener call. The single instance holds the executor and the concurrent
 * flag. init and destroy swap or shut down the executor under the instance lock, and getExecutor
 * takes the same lock. Listeners run on the worker thread, never on the UI thread.
 */
package com.game.sdk.common.http;

import com.game.sdk.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous form-encoded POST over HttpURLConnection, UTF-8.
 * Requests run on a worker pool; each one ends in exactly one listener call.
 */
public class HttpClient {

    private static final String TAG = "XSDK";

    /**
     * Each timeout bounds one phase: the connect, and then each blocking read of the response. A
     * stalled request ends in onFail after about 15 s of no progress in that phase.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    private static HttpClient instance;

    private ExecutorService executor;
    /**
     * true: requests run side by side; false: one at a time, in the order posted.
     */
    private boolean concurrent = true;

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * @param concurrent true runs requests on a pool of threads, false on a single thread
     */
    public synchronized void init(boolean concurrent) {
        // Set before newExecutor, because newExecutor reads this flag to choose the pool type.
        this.concurrent = concurrent;
        if (executor != null) {
            // shutdown lets requests already queued on the old pool finish, so their listeners are
            // still called. New posts go to the new pool.
            executor.shutdown();
        }
        executor = newExecutor();
    }

    /**
     * Stops taking requests; requests already running still finish. A later post starts a new
     * worker pool.
     */
    public synchronized void destroy() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void post(final String url, final Map<String, String> params, final IHttpClientListener listener) {
        // Works before init and after destroy, because getExecutor builds a pool when none is
        // live.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                doPost(url, params, listener);
            }
        });
    }

    /**
     * Synchronized with init and destroy, so a post never gets an executor that is being swapped
     * or has just been set to null.
     */
    private synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = newExecutor();
        }
        return executor;
    }

    private ExecutorService newExecutor() {
        return concurrent ? Executors.newCachedThreadPool() : Executors.newSingleThreadExecutor();
    }

    private void doPost(String url, Map<String, String> params, IHttpClientListener listener) {
        String result;
        HttpURLConnection conn = null;
        try {
            // The body is encoded before connecting, so an encoding error reaches the catch and
            // calls onFail without opening a connection.
            byte[] body = encodeParams(params).getBytes(StandardCharsets.UTF_8);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The byte count is known in advance, so the body streams with a Content-Length header
            // instead of being buffered. It must equal the number of bytes written below, or the
            // request fails.
            conn.setFixedLengthStreamingMode(body.length);

            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                // The stream is closed before getResponseCode so the request is complete before
                // the reply is read.
                out.close();
            }

            int status = conn.getResponseCode();
            // Any 2xx status counts as success, so 200 and 204 both go on to readAll. A 3xx that
            // the connection did not follow itself, and every 4xx or 5xx, ends in onFail without
            // reading the body.
            if (status < 200 || status >= 300) {
                Log.e(TAG, "http post failed. url:" + url + "; status:" + status);
                notifyFail(listener);
                return;
            }
            result = readAll(conn.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, "http post failed. url:" + url, e);
            notifyFail(listener);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // onSuccess is called outside the try block. An exception thrown by the listener therefore
        // propagates on the worker thread instead of being caught here and reported as a second,
        // onFail call.
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    private void notifyFail(IHttpClientListener listener) {
        if (listener != null) {
            listener.onFail();
        }
    }

    /**
     * k1=v1&k2=v2, URL-encoded in UTF-8. A null value is sent as "", the same way SignUtils signs
     * it.
     */
    private static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // URLEncoder uses form encoding, so a space becomes "+". For example, {name="a b",
            // x=null} is sent as name=a+b&x=.
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    /** The stream's whole text as UTF-8; the stream is closed. */
    public static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
