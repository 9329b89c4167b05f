/*
 * Stand-in for VolleyPlus's RequestQueue (the library is not served): each added request is sent
 * on a background thread as an HTTP request with its form params, and the answer or the error is
 * delivered on the main thread.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RequestQueue {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike the library's queue, which hands requests to a fixed pool of dispatcher threads with
     * retries, this stub starts a new thread for each added request and never retries.
     */
    public <T> Request<T> add(final Request<T> request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = send(request);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(body);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(e instanceof VolleyError ? (VolleyError) e : new VolleyError(e));
                        }
                    });
                }
            }
        }, "volley").start();
        return request;
    }

    private static String send(Request<?> request) throws Exception {
        StringBuilder form = new StringBuilder();
        Map<String, String> params = request.getParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        // The request's setShouldCache flag is ignored here, and responses are never cached.
        conn.setUseCaches(false);
        if (request.getMethod() == Request.Method.POST) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        if (code < 200 || code > 299) {
            conn.disconnect();
            throw new VolleyError("HTTP " + code);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        in.close();
        conn.disconnect();
        return buf.toString("UTF-8");
    }
}
