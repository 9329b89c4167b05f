/*
 * Stand-in for VolleyPlus's AuthFailureError (the library is not served).
 */
package com.android.volley.error;

public class AuthFailureError extends VolleyError {
    public AuthFailureError() { }
}
