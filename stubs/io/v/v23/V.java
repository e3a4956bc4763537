// Stand-in for the RPC runtime's entry point, which is not to be had here: calls and servers
// live in this one process.
package io.v.v23;

import io.v.v23.context.VContext;
import io.v.v23.rpc.Client;
import io.v.v23.vdl.VServer;

/**
 * Entry point of the in-process runtime.
 */
public final class V {
    private V() {
    }

    /**
     * Returns a new root context, with an in-process client that serves nothing yet.
     */
    public static VContext init() {
        return new VContext(new Client());
    }

    public static Client getClient(VContext context) {
        return context.getClient();
    }

    /**
     * Serves object under name for the context's client. The wrapper named by @VServer on an
     * interface that object implements is built around it and gets the incoming calls.
     */
    public static void serve(VContext context, String name, Object object)
            throws ReflectiveOperationException {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Class<?> iface : type.getInterfaces()) {
                VServer server = iface.getAnnotation(VServer.class);
                if (server != null) {
                    getClient(context).serve(
                            name, server.serverWrapper().getConstructor(iface).newInstance(object));
                    return;
                }
            }
        }
        throw new IllegalArgumentException(object.getClass() + " implements no @VServer interface");
    }
}
