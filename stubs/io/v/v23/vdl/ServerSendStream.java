// Stand-in for the RPC runtime's server stream type, which is not to be had here.
package io.v.v23.vdl;

/**
 * Sends items from a server to the client of a call.
 */
public interface ServerSendStream<T> {
    void send(T item);
}
