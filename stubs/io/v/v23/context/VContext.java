// Stand-in for the RPC runtime's context, which is not to be had here. It carries the client
// that calls made under it use.
package io.v.v23.context;

import io.v.v23.rpc.Client;

/**
 * The context of a call.
 */
public final class VContext {
    private final Client client;

    public VContext(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }
}
