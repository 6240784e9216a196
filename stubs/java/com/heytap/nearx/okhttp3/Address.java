/* Stand-in for the HTTP client fork's server address (com.heytap.nearx.okhttp3.Address): its URL. */
package com.heytap.nearx.okhttp3;

public final class Address {
    private final HttpUrl url;

    public Address(HttpUrl url) {
        this.url = url;
    }

    public HttpUrl url() {
        return url;
    }
}
