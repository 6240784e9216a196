/* Stand-in for the HTTP platform's trace settings entity (an obfuscated class): the delivered trace switch. */
package com.heytap.nearx.okhttp.trace;

public class b_2 {
    public boolean enable;
}
