/* Stand-in for the HTTP client fork's interceptor chain (com.heytap.nearx.okhttp3.Interceptor): the
 * chain hands out its request. */
package com.heytap.nearx.okhttp3;

public interface Interceptor {
    interface Chain {
        Request request();
    }
}
