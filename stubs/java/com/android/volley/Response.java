/*
 * Stand-in for Volley's com.android.volley.Response (Volley is not served by Maven Central): the two
 * listener types a request delivers to.
 */
package com.android.volley;

public class Response<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
