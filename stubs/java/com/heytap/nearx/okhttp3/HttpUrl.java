/* Stand-in for the HTTP client fork's URL type (com.heytap.nearx.okhttp3.HttpUrl): a parsed URL. */
package com.heytap.nearx.okhttp3;

import java.net.URI;

public final class HttpUrl {
    private final String url;
    private final String host;

    public HttpUrl(String url) {
        this.url = url;
        this.host = URI.create(url).getHost();
    }

    public String host() {
        return host;
    }

    @Override
    public String toString() {
        return url;
    }
}
