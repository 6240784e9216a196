/* Stand-in for the HTTP client fork's call (com.heytap.nearx.okhttp3.Call): only passed along here. */
package com.heytap.nearx.okhttp3;

public interface Call {
}
