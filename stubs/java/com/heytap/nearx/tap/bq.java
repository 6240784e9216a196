/* Stand-in for the HTTP client fork's route failure (obfuscated bq): an unchecked exception. */
package com.heytap.nearx.tap;

public class bq extends RuntimeException {
    public bq(String message) {
        super(message);
    }
}
