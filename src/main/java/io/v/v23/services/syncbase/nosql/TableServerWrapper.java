/*
 * Hands each incoming table call, together with its ServerCall, to the wrapped TableServer and
 * returns that server's future unchanged. The in-process Client finds a wrapper method by name
 * alone, taking the first public method that matches, and invokes it with the context, the call
 * and the client's arguments. For that reason, each method name appears only once here, and
 * parameters after the call must keep the client's argument order. Only scan does more than
 * forward: it turns the call into a ServerSendStream for the server.
 */
package io.v.v23.services.syncbase.nosql;

import com.google.common.util.concurrent.ListenableFuture;

import io.v.v23.context.VContext;
import io.v.v23.rpc.ServerCall;
import io.v.v23.security.access.Permissions;
import io.v.v23.vdl.ServerSendStream;

import java.util.List;

/**
 * Carries each incoming call, by the method name the client sends, to a TableServer.
 */
public final class TableServerWrapper {
    /**
     * Set once in the constructor. Every method delegates to it.
     */
    private final TableServer server;

    public TableServerWrapper(TableServer server) {
        this.server = server;
    }

    public ListenableFuture<Void> create(
            VContext _context, ServerCall _call, int schemaVersion, Permissions perms) {
        // A failed future from the server goes back as is and reaches the client's finish or get.
        return server.create(_context, _call, schemaVersion, perms);
    }

    public ListenableFuture<Void> destroy(VContext _context, ServerCall _call, int schemaVersion) {
        return server.destroy(_context, _call, schemaVersion);
    }

    public ListenableFuture<Boolean> exists(VContext _context, ServerCall _call, int schemaVersion) {
        return server.exists(_context, _call, schemaVersion);
    }

    public ListenableFuture<Permissions> getPermissions(
            VContext _context, ServerCall _call, int schemaVersion) {
        return server.getPermissions(_context, _call, schemaVersion);
    }

    public ListenableFuture<Void> setPermissions(
            VContext _context, ServerCall _call, int schemaVersion, Permissions perms) {
        return server.setPermissions(_context, _call, schemaVersion, perms);
    }

    public ListenableFuture<Void> deleteRange(
            VContext _context, ServerCall _call, int schemaVersion, byte[] start, byte[] limit) {
        return server.deleteRange(_context, _call, schemaVersion, start, limit);
    }

    /**
     * Each item the server sends goes out on the incoming call's stream, in order.
     */
    public ListenableFuture<Void> scan(
            VContext _context, final ServerCall _call, int schemaVersion, byte[] start,
            byte[] limit) {
        // Each send type-checks the row as KeyValue and queues it on the call's stream to the
        // client. When the future returned below completes, that stream ends, so the client's recv
        // fails with EOFException after the last row.
        ServerSendStream<KeyValue> _stream = new ServerSendStream<KeyValue>() {
            @Override
            public void send(KeyValue item) {
                _call.send(item, KeyValue.class);
            }
        };
        return server.scan(_context, _call, schemaVersion, start, limit, _stream);
    }

    public ListenableFuture<List<PrefixPermissions>> getPrefixPermissions(
            VContext _context, ServerCall _call, int schemaVersion, String key) {
        return server.getPrefixPermissions(_context, _call, schemaVersion, key);
    }

    public ListenableFuture<Void> setPrefixPermissions(
            VContext _context, ServerCall _call, int schemaVersion, String prefix,
            Permissions perms) {
        return server.setPrefixPermissions(_context, _call, schemaVersion, prefix, perms);
    }

    public ListenableFuture<Void> deletePrefixPermissions(
            VContext _context, ServerCall _call, int schemaVersion, String prefix) {
        return server.deletePrefixPermissions(_context, _call, schemaVersion, prefix);
    }
}
