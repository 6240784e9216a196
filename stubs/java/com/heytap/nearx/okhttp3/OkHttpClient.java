/* Stand-in for the HTTP client fork's client (com.heytap.nearx.okhttp3.OkHttpClient): its redirect
 * and retry settings and its connection pool. */
package com.heytap.nearx.okhttp3;

public class OkHttpClient {
    private final boolean followRedirects;
    private final boolean retryOnConnectionFailure;
    private final ConnectionPool connectionPool = new ConnectionPool();

    public OkHttpClient(boolean followRedirects, boolean retryOnConnectionFailure) {
        this.followRedirects = followRedirects;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }

    public boolean followRedirects() {
        return followRedirects;
    }

    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public ConnectionPool connectionPool() {
        return connectionPool;
    }
}
