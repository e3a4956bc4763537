// Stand-in for the RPC runtime's future helpers, which are not to be had here.
package io.v.v23;

import com.google.common.util.concurrent.ListenableFuture;

import io.v.v23.context.VContext;

/**
 * Helpers for the futures that calls return.
 */
public final class VFutures {
    private VFutures() {
    }

    /**
     * Returns a future with the same outcome as the one handed in.
     */
    public static <T> ListenableFuture<T> withUserLandChecks(
            VContext context, ListenableFuture<T> future) {
        return future;
    }
}
