/* Stand-in for the HTTP client fork's call statistics (obfuscated aj): no statistics are kept, so
 * both lookups give null. */
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Call;

public final class aj {
    public static Object d(Call call) {
        return null;
    }

    public static Object a(Call call) {
        return null;
    }
}
