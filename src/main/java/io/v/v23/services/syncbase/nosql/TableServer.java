/*
 * Server-side counterpart of the table operations. Each method receives the context and ServerCall
 * of the incoming request plus the same arguments the client stub sends, and returns a future for
 * the outcome; scan instead pushes its KeyValue results through a send stream.
 */
package io.v.v23.services.syncbase.nosql;

import com.google.common.util.concurrent.ListenableFuture;

import io.v.v23.context.VContext;
import io.v.v23.rpc.ServerCall;
import io.v.v23.security.access.Permissions;
import io.v.v23.vdl.ServerSendStream;
import io.v.v23.vdl.VServer;

import java.util.List;

import javax.annotation.CheckReturnValue;

@VServer(serverWrapper = TableServerWrapper.class)
public interface TableServer {
    @CheckReturnValue
    ListenableFuture<Void> create(
            VContext _context, ServerCall _call, int schemaVersion, Permissions perms);

    @CheckReturnValue
    ListenableFuture<Void> destroy(
            VContext _context, ServerCall _call, int schemaVersion);

    @CheckReturnValue
    ListenableFuture<Boolean> exists(
            VContext _context, ServerCall _call, int schemaVersion);

    @CheckReturnValue
    ListenableFuture<Permissions> getPermissions(
            VContext _context, ServerCall _call, int schemaVersion);

    @CheckReturnValue
    ListenableFuture<Void> setPermissions(
            VContext _context, ServerCall _call, int schemaVersion, Permissions perms);

    @CheckReturnValue
    ListenableFuture<Void> deleteRange(
            VContext _context, ServerCall _call, int schemaVersion, byte[] start, byte[] limit);

    /**
     * scan has no value of its own to return; its KeyValue results go out through _stream, and the
     * Void future reports completion or failure.
     */
    @CheckReturnValue
    ListenableFuture<Void> scan(
            VContext _context, ServerCall _call, int schemaVersion, byte[] start, byte[] limit,
            ServerSendStream<KeyValue> _stream);

    /**
     * key is a single String, while the result is a list of PrefixPermissions.
     */
    @CheckReturnValue
    ListenableFuture<List<PrefixPermissions>> getPrefixPermissions(
            VContext _context, ServerCall _call, int schemaVersion, String key);

    @CheckReturnValue
    ListenableFuture<Void> setPrefixPermissions(
            VContext _context, ServerCall _call, int schemaVersion, String prefix, Permissions perms);

    @CheckReturnValue
    ListenableFuture<Void> deletePrefixPermissions(
            VContext _context, ServerCall _call, int schemaVersion, String prefix);
}
