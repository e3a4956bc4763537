// Stand-in for the RPC runtime's outgoing call, which is not to be had here.
package io.v.v23.rpc;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.lang.reflect.Type;

/**
 * The client's end of one call: its streams and the server's result.
 */
public final class ClientCall {
    private final ServerCall call;
    private final ListenableFuture<?> result;

    ClientCall(final ServerCall call, ListenableFuture<?> result) {
        this.call = call;
        this.result = result;
        // The stream to the client ends when the server's future completes.
        result.addListener(new Runnable() {
            @Override
            public void run() {
                call.toClient.end();
            }
        }, MoreExecutors.directExecutor());
    }

    public ListenableFuture<Void> send(Object item, Type type) {
        try {
            call.fromClient.put(Client.checked(item, type));
            return Futures.immediateFuture(null);
        } catch (IllegalArgumentException e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    public ListenableFuture<Void> closeSend() {
        call.fromClient.end();
        return Futures.immediateFuture(null);
    }

    /**
     * The next item the server streams; fails with java.io.EOFException once the stream ended.
     */
    public ListenableFuture<Object> recv(Type type) {
        return call.toClient.take();
    }

    /**
     * Completes when the server's future does: with as many results as resultTypes, the first
     * being the server's value, or with the server's failure.
     */
    public ListenableFuture<Object[]> finish(final Type[] resultTypes) {
        return Futures.transform(result, new Function<Object, Object[]>() {
            @Override
            public Object[] apply(Object value) {
                Object[] results = new Object[resultTypes.length];
                if (results.length > 0) {
                    results[0] = Client.checked(value, resultTypes[0]);
                }
                return results;
            }
        });
    }
}
