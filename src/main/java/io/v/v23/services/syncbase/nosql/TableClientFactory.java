package io.v.v23.services.syncbase.nosql;

import io.v.v23.rpc.Client;

/**
 * Makes clients for the table served under a name.
 */
public final class TableClientFactory {
    private TableClientFactory() {
    }

    /**
     * The client is looked up from the context on every call.
     */
    public static TableClient getTableClient(String name) {
        return getTableClient(name, null);
    }

    public static TableClient getTableClient(String name, Client client) {
        return new TableClientImpl(client, name);
    }
}
