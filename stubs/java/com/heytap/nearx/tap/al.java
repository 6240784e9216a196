/* Stand-in for the HTTP client fork's request-tag reader (obfuscated al): the request's RequestTag. */
package com.heytap.nearx.tap;

import app.net.common.request.RequestTag;
import com.heytap.nearx.okhttp3.Request;

public final class al {
    public static RequestTag a(Request request) {
        return request.tag(RequestTag.class);
    }
}
