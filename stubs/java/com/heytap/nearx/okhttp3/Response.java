/* Stand-in for the HTTP client fork's response (com.heytap.nearx.okhttp3.Response): request, status
 * code and headers. */
package com.heytap.nearx.okhttp3;

import java.util.Map;

public final class Response {
    public final int code;
    private final Request request;
    private final Map<String, String> headers;

    public Response(Request request, int code, Map<String, String> headers) {
        this.request = request;
        this.code = code;
        this.headers = headers;
    }

    public Request request() {
        return request;
    }

    public String header(String name) {
        return headers.get(name);
    }
}
