/*
 * Serves an in-memory table under "users", loads four rows straight into the server, then drives
 * the table through a client, one blocking call after another. Each call is run with `.get()`, so
 * every step finishes before the next one starts. The calls go in this order: create, exists, a
 * failing second create, get and set permissions, scans around a deleteRange, prefix permissions,
 * and destroy. Each call reaches the server only because it runs under ctx, whose client holds the
 * "users" registration.
 */
package io.v.v23.services.syncbase.nosql.example;

import io.v.v23.V;
import io.v.v23.context.VContext;
import io.v.v23.security.access.Permissions;
import io.v.v23.services.syncbase.nosql.InMemoryTableServer;
import io.v.v23.services.syncbase.nosql.KeyValue;
import io.v.v23.services.syncbase.nosql.PrefixPermissions;
import io.v.v23.services.syncbase.nosql.TableClient;
import io.v.v23.services.syncbase.nosql.TableClientFactory;
import io.v.v23.vdl.ClientRecvStream;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

/**
 * Serves the in-memory table service stand-in under a name and runs each client call on it once.
 */
public final class TableExample {
    /**
     * The schema version is passed unchanged with every table call below.
     */
    private static final int SCHEMA_VERSION = 1;

    public static void main(String[] args) throws Exception {
        VContext ctx = V.init();
        InMemoryTableServer server = new InMemoryTableServer();
        // V.serve builds the server wrapper around server and registers it with ctx's client.
        // Calls made under any other context would not find "users".
        V.serve(ctx, "users", server);
        for (String key : new String[]{"alice", "bob", "carol", "dave"}) {
            // Rows are loaded on the server object itself because no client call writes rows. Keys
            // sort as unsigned UTF-8 bytes, so the order is alice, bob, carol, dave.
            server.put(key, ("row of " + key).getBytes(StandardCharsets.UTF_8));
        }
        // No Client is handed in, so each call uses the client carried by the context it is given.
        TableClient table = TableClientFactory.getTableClient("users");

        table.create(ctx, SCHEMA_VERSION, permissions("Admin", "root")).get();
        System.out.println("exists: " + table.exists(ctx, SCHEMA_VERSION).get());
        try {
            // The server returns a failed future because the table exists. `.get()` wraps that
            // failure in ExecutionException, so getCause prints the server's own exception.
            table.create(ctx, SCHEMA_VERSION, permissions("Admin", "root")).get();
        } catch (ExecutionException e) {
            System.out.println("second create failed: " + e.getCause());
        }
        System.out.println("permissions: " + table.getPermissions(ctx, SCHEMA_VERSION).get());
        // setPermissions replaces the whole map, so the Admin entry printed above is gone
        // afterwards.
        table.setPermissions(ctx, SCHEMA_VERSION, permissions("Read", "root/friends")).get();
        System.out.println("permissions now: " + table.getPermissions(ctx, SCHEMA_VERSION).get());

        // Prints bob and carol. "dave" sorts after the limit "d" because "d" is a prefix of it, so
        // the limit excludes it.
        scan(ctx, table, "b", "d");
        table.deleteRange(ctx, SCHEMA_VERSION, bytes("b"), bytes("d")).get();
        System.out.println("deleted [b, d)");
        // An empty start sorts before every key and an empty limit runs to the end, so only alice
        // and dave are left to print.
        scan(ctx, table, "", "");

        table.setPrefixPermissions(ctx, SCHEMA_VERSION, "a", permissions("Read", "root/a")).get();
        table.setPrefixPermissions(ctx, SCHEMA_VERSION, "al", permissions("Write", "root/al"))
                .get();
        // Both "al" and "a" start "alice", and they come back longest first: "al", then "a".
        for (PrefixPermissions found
                : table.getPrefixPermissions(ctx, SCHEMA_VERSION, "alice").get()) {
            System.out.println("prefix " + found.getPrefix() + " of alice: " + found.getPerms());
        }
        // After "al" is deleted, only "a" still applies to "alice", so the size printed is 1.
        table.deletePrefixPermissions(ctx, SCHEMA_VERSION, "al").get();
        System.out.println("prefixes of alice after deleting al: "
                + table.getPrefixPermissions(ctx, SCHEMA_VERSION, "alice").get().size());

        table.destroy(ctx, SCHEMA_VERSION).get();
        System.out.println("exists after destroy: " + table.exists(ctx, SCHEMA_VERSION).get());
    }

    /**
     * Prints every row with start <= key < limit, then waits for the server's result.
     */
    private static void scan(VContext ctx, TableClient table, String start, String limit)
            throws Exception {
        System.out.println("scan from \"" + start + "\" to "
                + (limit.isEmpty() ? "the end:" : "\"" + limit + "\" (not included):"));
        ClientRecvStream<KeyValue, Void> stream =
                table.scan(ctx, SCHEMA_VERSION, bytes(start), bytes(limit));
        // The loop ends only when recv fails. An EOFException cause marks the end of the stream,
        // and any other failure is rethrown to main.
        while (true) {
            try {
                KeyValue row = stream.recv().get();
                System.out.println("  " + row.getKey() + " = "
                        + new String(row.getValue(), StandardCharsets.UTF_8));
            } catch (ExecutionException e) {
                if (!(e.getCause() instanceof EOFException)) {
                    throw e;
                }
                break;
            }
        }
        // finish completes with the server's own result, so a scan that failed on the server side
        // surfaces here even after all its rows were read.
        stream.finish().get();
    }

    /**
     * Builds a map with one tag that allows a single blessing pattern.
     */
    private static Permissions permissions(String tag, String pattern) {
        Permissions perms = new Permissions();
        perms.put(tag, Arrays.asList(pattern));
        return perms;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
