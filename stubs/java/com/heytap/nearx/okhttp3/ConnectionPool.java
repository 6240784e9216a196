/* Stand-in for the HTTP client fork's connection pool (com.heytap.nearx.okhttp3.ConnectionPool): holds
 * the addresses of pooled connections, one entry a connection, and evicts them by address. */
package com.heytap.nearx.okhttp3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectionPool {
    private final List<Address> connections = new CopyOnWriteArrayList<>();

    public void put(Address address) {
        connections.add(address);
    }

    public void evict(Address address) {
        connections.removeIf(a -> a == address);
    }

    public int connectionCount() {
        return connections.size();
    }
}
