/* Stand-in for the HTTP client fork's retry counter (obfuscated ap): a count per request object. */
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Request;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class ap {
    public static final ap a = new ap();

    private final Map<Request, Integer> counts = Collections.synchronizedMap(new WeakHashMap<Request, Integer>());

    /** The request's retry count, 0 at first. */
    public int c(Request request) {
        Integer count = counts.get(request);
        return count == null ? 0 : count;
    }

    public void d(Request request, int count) {
        counts.put(request, count);
    }

    /** Called after each granted retry; nothing to do here. */
    public void d(Request request) {
    }
}
