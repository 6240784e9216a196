/* Stand-in for the HTTP client fork's client (com.heytap.nearx.okhttp3.OkHttpClient): its redirect
 * (plain and SSL, the latter on by default) and retry settings and its connection pool. */
package com.heytap.nearx.okhttp3;

public class OkHttpClient {
    private final boolean followRedirects;
    private final boolean followSslRedirects;
    private final boolean retryOnConnectionFailure;
    private final ConnectionPool connectionPool = new ConnectionPool();

    public OkHttpClient(boolean followRedirects, boolean retryOnConnectionFailure) {
        this(followRedirects, true, retryOnConnectionFailure);
    }

    public OkHttpClient(boolean followRedirects, boolean followSslRedirects, boolean retryOnConnectionFailure) {
        this.followRedirects = followRedirects;
        this.followSslRedirects = followSslRedirects;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
    }

    public boolean followRedirects() {
        return followRedirects;
    }

    public boolean followSslRedirects() {
        return followSslRedirects;
    }

    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public ConnectionPool connectionPool() {
        return connectionPool;
    }
}
