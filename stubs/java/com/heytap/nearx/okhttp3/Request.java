/* Stand-in for the HTTP client fork's request (com.heytap.nearx.okhttp3.Request): URL, headers and
 * tags by type, with a builder. */
package com.heytap.nearx.okhttp3;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final HttpUrl url;
    private final Map<String, String> headers;
    private final Map<Class<?>, Object> tags;

    private Request(Builder builder) {
        url = builder.url;
        headers = new LinkedHashMap<>(builder.headers);
        tags = new LinkedHashMap<>(builder.tags);
    }

    public HttpUrl url() {
        return url;
    }

    /**
     * Headers sit in a case-sensitive map here, so a name matches only in its set case; OkHttp
     * ignores case.
     */
    public String header(String name) {
        return headers.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T tag(Class<? extends T> type) {
        return (T) tags.get(type);
    }

    public Builder newBuilder() {
        Builder builder = new Builder().url(url.toString());
        builder.headers.putAll(headers);
        builder.tags.putAll(tags);
        return builder;
    }

    public static class Builder {
        private HttpUrl url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<Class<?>, Object> tags = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = new HttpUrl(url);
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public <T> Builder tag(Class<? super T> type, T tag) {
            tags.put(type, tag);
            return this;
        }

        /**
         * With no url set, this builds a request with a null url, where OkHttp's build() throws.
         */
        public Request build() {
            return new Request(this);
        }
    }
}
