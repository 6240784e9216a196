/* Stand-in for the HTTP client fork's stream allocation (obfuscated bs): the address it connects to;
 * e() releases its connection, which here is nothing. */
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Address;

public final class bs {
    public final Address a;

    public bs(Address address) {
        a = address;
    }

    public void e() {
    }
}
