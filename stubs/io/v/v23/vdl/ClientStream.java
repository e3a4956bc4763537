// Stand-in for the RPC runtime's client stream types, which are not to be had here.
package io.v.v23.vdl;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A client stream that also sends items to the call.
 */
public interface ClientStream<SendT, RecvT, FinishT> extends ClientRecvStream<RecvT, FinishT> {
    ListenableFuture<Void> send(SendT item);

    /**
     * Tells the call that no more items will be sent.
     */
    ListenableFuture<Void> close();
}
