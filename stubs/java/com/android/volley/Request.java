/*
 * Stand-in for VolleyPlus's Request (the library is not served): only the members the app calls.
 * RequestQueue sends it as a form POST built from getParams().
 */
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.util.Map;

public abstract class Request<T> {
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private boolean shouldCache = true;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() { return method; }

    public String getUrl() { return url; }

    public void setShouldCache(boolean shouldCache) { this.shouldCache = shouldCache; }

    /** The form fields sent as the body; none unless a subclass gives them. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    /** Turns the answer's body into the response and hands it to the listener. */
    protected abstract void deliverResponse(String body);

    protected void deliverError(VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(error);
    }
}
