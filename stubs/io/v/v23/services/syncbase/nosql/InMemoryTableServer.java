// Stand-in for the table service, which is not to be had here: one table kept in memory.
// schemaVersion is taken and not checked, and no permission is enforced.
package io.v.v23.services.syncbase.nosql;

import com.google.common.primitives.UnsignedBytes;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import io.v.v23.context.VContext;
import io.v.v23.rpc.ServerCall;
import io.v.v23.security.access.Permissions;
import io.v.v23.vdl.ServerSendStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A TableServer whose rows are kept sorted by key, comparing the UTF-8 bytes unsigned.
 */
public final class InMemoryTableServer implements TableServer {
    private final NavigableMap<byte[], byte[]> rows =
            new TreeMap<>(UnsignedBytes.lexicographicalComparator());
    private final NavigableMap<String, Permissions> prefixPerms = new TreeMap<>();
    /**
     * Only create and exists read this flag, so rows can be loaded, scanned and deleted without
     * create. The table service fails calls on a table that does not exist.
     */
    private boolean exists;
    private Permissions perms;

    /**
     * Loads a row; no call of the client writes one.
     */
    public void put(String key, byte[] value) {
        rows.put(key.getBytes(StandardCharsets.UTF_8), value);
    }

    /**
     * The rows with start <= key < limit, where an empty limit runs to the end.
     */
    private SortedMap<byte[], byte[]> range(byte[] start, byte[] limit) {
        return limit.length == 0 ? rows.tailMap(start) : rows.subMap(start, limit);
    }

    @Override
    public ListenableFuture<Void> create(
            VContext _context, ServerCall _call, int schemaVersion, Permissions perms) {
        if (exists) {
            return Futures.immediateFailedFuture(new IllegalStateException("table exists"));
        }
        exists = true;
        this.perms = perms;
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Void> destroy(VContext _context, ServerCall _call, int schemaVersion) {
        exists = false;
        rows.clear();
        prefixPerms.clear();
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Boolean> exists(VContext _context, ServerCall _call, int schemaVersion) {
        return Futures.immediateFuture(exists);
    }

    @Override
    public ListenableFuture<Permissions> getPermissions(
            VContext _context, ServerCall _call, int schemaVersion) {
        return Futures.immediateFuture(perms);
    }

    @Override
    public ListenableFuture<Void> setPermissions(
            VContext _context, ServerCall _call, int schemaVersion, Permissions perms) {
        this.perms = perms;
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Void> deleteRange(
            VContext _context, ServerCall _call, int schemaVersion, byte[] start, byte[] limit) {
        range(start, limit).clear();
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Void> scan(
            VContext _context, ServerCall _call, int schemaVersion, byte[] start, byte[] limit,
            ServerSendStream<KeyValue> _stream) {
        for (Map.Entry<byte[], byte[]> row : range(start, limit).entrySet()) {
            _stream.send(new KeyValue(
                    new String(row.getKey(), StandardCharsets.UTF_8), row.getValue()));
        }
        return Futures.immediateFuture(null);
    }

    /**
     * Those prefixes that start key, longest first.
     */
    @Override
    public ListenableFuture<List<PrefixPermissions>> getPrefixPermissions(
            VContext _context, ServerCall _call, int schemaVersion, String key) {
        List<PrefixPermissions> found = new ArrayList<>();
        for (Map.Entry<String, Permissions> prefix : prefixPerms.descendingMap().entrySet()) {
            if (key.startsWith(prefix.getKey())) {
                found.add(new PrefixPermissions(prefix.getKey(), prefix.getValue()));
            }
        }
        return Futures.<List<PrefixPermissions>>immediateFuture(found);
    }

    @Override
    public ListenableFuture<Void> setPrefixPermissions(
            VContext _context, ServerCall _call, int schemaVersion, String prefix,
            Permissions perms) {
        prefixPerms.put(prefix, perms);
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Void> deletePrefixPermissions(
            VContext _context, ServerCall _call, int schemaVersion, String prefix) {
        prefixPerms.remove(prefix);
        return Futures.immediateFuture(null);
    }
}
