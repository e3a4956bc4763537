// Stand-in for the RPC runtime's client stream types, which are not to be had here.
package io.v.v23.vdl;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The items a call streams to the client, then its final result.
 */
public interface ClientRecvStream<RecvT, FinishT> {
    /**
     * The next item; fails with java.io.EOFException once the stream has ended.
     */
    ListenableFuture<RecvT> recv();

    ListenableFuture<FinishT> finish();
}
