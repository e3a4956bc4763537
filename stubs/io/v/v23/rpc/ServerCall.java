// Stand-in for the RPC runtime's incoming call, which is not to be had here. It holds the items
// that pass between the two ends of one in-process call.
package io.v.v23.rpc;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.EOFException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The server's end of one call.
 */
public final class ServerCall {
    final Stream toClient = new Stream();
    final Stream fromClient = new Stream();

    /**
     * Puts item on the call's stream to the client; it must be of type.
     */
    public void send(Object item, Type type) {
        toClient.put(Client.checked(item, type));
    }

    /**
     * The items of one direction of a call, in order, until it ends.
     */
    static final class Stream {
        private final Queue<Object> items = new LinkedList<>();
        private final Queue<SettableFuture<Object>> waiting = new LinkedList<>();
        private boolean ended;

        synchronized void put(Object item) {
            SettableFuture<Object> next = waiting.poll();
            if (next != null) {
                next.set(item);
            } else {
                items.add(item);
            }
        }

        synchronized void end() {
            ended = true;
            for (SettableFuture<Object> next : waiting) {
                next.setException(new EOFException());
            }
            waiting.clear();
        }

        /**
         * The next item, once it is there; fails with EOFException once the stream has ended.
         */
        synchronized ListenableFuture<Object> take() {
            if (!items.isEmpty()) {
                return Futures.immediateFuture(items.poll());
            }
            if (ended) {
                return Futures.immediateFailedFuture(new EOFException());
            }
            SettableFuture<Object> next = SettableFuture.create();
            waiting.add(next);
            return next;
        }
    }
}
