/*
 * Holds one AsyncHttpClient shared by the whole process and exposes GET and POST forwarders over
 * it; HttpServiceManager uses the POST form that takes params. The overloads differ only in their
 * handler type, and each one passes its arguments straight to the matching client method, so every
 * request goes through the same configured client.
 */
package prosperous.kabimba.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static final int TIME_OUT = 30000;

    static {
        // Runs once when the class loads, before any request, so the timeout and the cleared basic
        // credentials apply to every later call.
        client.setTimeout(100000);
        client.clearBasicAuth();
    }

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void get(String url, BinaryHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }


    public static void get(String url, JsonHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void get(String http, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(http, params, responseHandler);
    }

    public static void get(String http, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.get(http, params, responseHandler);
    }

    /**
     * Returns the shared instance itself, so any setting changed through it affects every later
     * request made through this class.
     */
    public static AsyncHttpClient getClient() {
        return client;
    }


    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        client.post(url, responseHandler);
    }

    public static void post(String url, BinaryHttpResponseHandler responseHandler) {
        client.post(url, responseHandler);
    }

    public static void post(String url, JsonHttpResponseHandler responseHandler) {
        client.post(url, responseHandler);
    }

    public static void post(String http, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(http, params, responseHandler);
    }

    public static void post(String http, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.post(http, params, responseHandler);
    }

}
