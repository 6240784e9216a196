/* Stand-in for the HTTP client fork's route selector (obfuscated br): its selection (br.a) holds the
 * candidate routes. */
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Route;

import java.util.List;

public final class br {
    public static final class a {
        private final List<Route> routes;

        public a(List<Route> routes) {
            this.routes = routes;
        }

        public List<Route> c() {
            return routes;
        }
    }
}
