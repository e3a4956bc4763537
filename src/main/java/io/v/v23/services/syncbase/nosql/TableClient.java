package io.v.v23.services.syncbase.nosql;

import com.google.common.util.concurrent.ListenableFuture;

import io.v.v23.Options;
import io.v.v23.context.VContext;
import io.v.v23.security.access.Permissions;
import io.v.v23.vdl.ClientRecvStream;

import java.util.List;

import javax.annotation.CheckReturnValue;

/**
 * Client side of a table. Each method sends one call to the table's server; the form with Options
 * sends them with the call.
 */
public interface TableClient {
    /**
     * Creates the table with the given permissions.
     */
    @CheckReturnValue
    ListenableFuture<Void> create(VContext _context, int schemaVersion, Permissions perms);

    @CheckReturnValue
    ListenableFuture<Void> create(
            VContext _context, int schemaVersion, Permissions perms, Options _opts);

    /**
     * Deletes the table and its rows.
     */
    @CheckReturnValue
    ListenableFuture<Void> destroy(VContext _context, int schemaVersion);

    @CheckReturnValue
    ListenableFuture<Void> destroy(VContext _context, int schemaVersion, Options _opts);

    /**
     * Tells whether the table exists.
     */
    @CheckReturnValue
    ListenableFuture<Boolean> exists(VContext _context, int schemaVersion);

    @CheckReturnValue
    ListenableFuture<Boolean> exists(VContext _context, int schemaVersion, Options _opts);

    @CheckReturnValue
    ListenableFuture<Permissions> getPermissions(VContext _context, int schemaVersion);

    @CheckReturnValue
    ListenableFuture<Permissions> getPermissions(
            VContext _context, int schemaVersion, Options _opts);

    @CheckReturnValue
    ListenableFuture<Void> setPermissions(
            VContext _context, int schemaVersion, Permissions perms);

    @CheckReturnValue
    ListenableFuture<Void> setPermissions(
            VContext _context, int schemaVersion, Permissions perms, Options _opts);

    /**
     * Deletes the rows with start <= key < limit; an empty limit runs to the end.
     */
    @CheckReturnValue
    ListenableFuture<Void> deleteRange(
            VContext _context, int schemaVersion, byte[] start, byte[] limit);

    @CheckReturnValue
    ListenableFuture<Void> deleteRange(
            VContext _context, int schemaVersion, byte[] start, byte[] limit, Options _opts);

    /**
     * Streams the rows of the same range as deleteRange, in key order.
     */
    ClientRecvStream<KeyValue, Void> scan(
            VContext _context, int schemaVersion, byte[] start, byte[] limit);

    ClientRecvStream<KeyValue, Void> scan(
            VContext _context, int schemaVersion, byte[] start, byte[] limit, Options _opts);

    /**
     * Returns the prefix permissions that apply to key, longest prefix first.
     */
    @CheckReturnValue
    ListenableFuture<List<PrefixPermissions>> getPrefixPermissions(
            VContext _context, int schemaVersion, String key);

    @CheckReturnValue
    ListenableFuture<List<PrefixPermissions>> getPrefixPermissions(
            VContext _context, int schemaVersion, String key, Options _opts);

    @CheckReturnValue
    ListenableFuture<Void> setPrefixPermissions(
            VContext _context, int schemaVersion, String prefix, Permissions perms);

    @CheckReturnValue
    ListenableFuture<Void> setPrefixPermissions(
            VContext _context, int schemaVersion, String prefix, Permissions perms, Options _opts);

    @CheckReturnValue
    ListenableFuture<Void> deletePrefixPermissions(
            VContext _context, int schemaVersion, String prefix);

    @CheckReturnValue
    ListenableFuture<Void> deletePrefixPermissions(
            VContext _context, int schemaVersion, String prefix, Options _opts);
}
