/*
 * Tests TableClient end to end: TableClientFactory, the in-process runtime, TableServerWrapper and
 * InMemoryTableServer. setUp builds a fresh context, server and client before each test, so no
 * table state carries from one test to the next. The failure helper turns a failed future into its
 * cause, and scan collects a whole stream as "key=value" strings. The tests cover the table's
 * lifecycle, permissions, ranges, prefix ordering, a client handed in explicitly, separate names,
 * failures passed through, and an unserved name.
 */
package io.v.v23.services.syncbase.nosql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.util.concurrent.ListenableFuture;

import io.v.v23.Options;
import io.v.v23.V;
import io.v.v23.context.VContext;
import io.v.v23.security.access.Permissions;
import io.v.v23.vdl.ClientRecvStream;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Before;
import org.junit.Test;

/**
 * Each call goes from TableClientFactory through the runtime stand-in and TableServerWrapper to
 * the table service stand-in served under "table".
 */
public class TableClientTest {
    private VContext ctx;
    /**
     * Kept so that tests can load rows directly, since no client call writes one.
     */
    private InMemoryTableServer table;
    private TableClient client;

    @Before
    public void setUp() throws Exception {
        ctx = V.init();
        table = new InMemoryTableServer();
        V.serve(ctx, "table", table);
        client = TableClientFactory.getTableClient("table");
    }

    private static Permissions perms(String tag, String pattern) {
        Permissions perms = new Permissions();
        perms.put(tag, Arrays.asList(pattern));
        return perms;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns the cause that get wraps in ExecutionException, and fails the test if the future
     * succeeded.
     */
    private static Throwable failure(ListenableFuture<?> future) throws InterruptedException {
        try {
            future.get();
        } catch (ExecutionException e) {
            return e.getCause();
        }
        fail("the call did not fail");
        // This line is never reached, because fail throws AssertionError. Java still needs the
        // return.
        return null;
    }

    /** Keys and values of the whole stream, until recv fails with EOFException. */
    private List<String> scan(String start, String limit) throws Exception {
        ClientRecvStream<KeyValue, Void> stream = client.scan(ctx, 1, bytes(start), bytes(limit));
        List<String> rows = new ArrayList<>();
        while (true) {
            ListenableFuture<KeyValue> next = stream.recv();
            try {
                KeyValue row = next.get();
                rows.add(row.getKey() + "=" + new String(row.getValue(), StandardCharsets.UTF_8));
            } catch (ExecutionException e) {
                // End of stream must be the only failure. finish then checks that the server's own
                // result succeeded as well.
                assertTrue(e.getCause() instanceof EOFException);
                stream.finish().get();
                return rows;
            }
        }
    }

    @Test
    public void lifecycle() throws Exception {
        // A freshly served table does not exist until create runs.
        assertFalse(client.exists(ctx, 1).get());
        client.create(ctx, 1, perms("Admin", "alice")).get();
        assertTrue(client.exists(ctx, 1).get());
        client.destroy(ctx, 1).get();
        assertFalse(client.exists(ctx, 1).get());
    }

    @Test
    public void permissions() throws Exception {
        client.create(ctx, 1, perms("Admin", "alice")).get();
        // Permissions is a HashMap, so a newly built map with the same entries compares equal.
        assertEquals(perms("Admin", "alice"), client.getPermissions(ctx, 1).get());
        client.setPermissions(ctx, 1, perms("Read", "bob")).get();
        assertEquals(perms("Read", "bob"), client.getPermissions(ctx, 1).get());
    }

    @Test
    public void scanAndDeleteRange() throws Exception {
        // Rows are inserted out of order so that the scan below shows the sorting is done by key.
        for (String key : new String[]{"d", "a", "c", "b"}) {
            table.put(key, bytes(key + key));
        }
        // The limit "d" is excluded, so only b and c come back.
        assertEquals(Arrays.asList("b=bb", "c=cc"), scan("b", "d"));
        // An empty limit runs to the end, so b, c and d are removed and only a is left.
        client.deleteRange(ctx, 1, bytes("b"), bytes("")).get();
        assertEquals(Arrays.asList("a=aa"), scan("", ""));
    }

    @Test
    public void prefixPermissions() throws Exception {
        client.setPrefixPermissions(ctx, 1, "a", perms("Read", "bob")).get();
        client.setPrefixPermissions(ctx, 1, "ab", perms("Write", "carol")).get();
        client.setPrefixPermissions(ctx, 1, "b", perms("Read", "dave")).get();
        // "abc" starts with "ab" and "a" but not with "b", so two entries come back, with "ab"
        // first because it is longer.
        List<PrefixPermissions> found = client.getPrefixPermissions(ctx, 1, "abc").get();
        assertEquals(2, found.size());
        assertEquals("ab", found.get(0).getPrefix());
        assertEquals(perms("Write", "carol"), found.get(0).getPerms());
        assertEquals("a", found.get(1).getPrefix());
        client.deletePrefixPermissions(ctx, 1, "ab").get();
        found = client.getPrefixPermissions(ctx, 1, "abc").get();
        assertEquals(1, found.size());
        assertEquals("a", found.get(0).getPrefix());
    }

    @Test
    public void clientHandedInWithOptions() throws Exception {
        // The other context serves nothing, so the call reaches the table only through the
        // client handed in; the one from the context finds nothing under the name.
        VContext other = V.init();
        // V.getClient(ctx) is the client that has "table" served, and the handed-in client is used
        // whatever context the call carries.
        TableClient handedIn = TableClientFactory.getTableClient("table", V.getClient(ctx));
        handedIn.create(other, 1, perms("Admin", "alice"), new Options()).get();
        assertTrue(handedIn.exists(other, 1, new Options()).get());
        assertTrue(failure(client.exists(other, 1)) instanceof IllegalArgumentException);
    }

    @Test
    public void eachNameServesItsOwnTable() throws Exception {
        // A second server under its own name. Creating the table under "table" must leave this one
        // not existing.
        V.serve(ctx, "other", new InMemoryTableServer());
        client.create(ctx, 1, perms("Admin", "alice")).get();
        assertFalse(TableClientFactory.getTableClient("other").exists(ctx, 1).get());
    }

    @Test
    public void serverFailureReachesCaller() throws Exception {
        client.create(ctx, 1, perms("Admin", "alice")).get();
        // The server's IllegalStateException arrives unchanged as the cause, with nothing
        // rewrapping it on the way.
        assertTrue(failure(client.create(ctx, 1, perms("Admin", "bob")))
                instanceof IllegalStateException);
    }

    @Test
    public void unservedNameFailsEveryStreamCall() throws Exception {
        // Starting a scan on an unserved name does not throw here. The failure shows up only when
        // recv and finish are read.
        ClientRecvStream<KeyValue, Void> stream =
                TableClientFactory.getTableClient("none").scan(ctx, 1, bytes(""), bytes(""));
        assertTrue(failure(stream.recv()) instanceof IllegalArgumentException);
        assertTrue(failure(stream.finish()) instanceof IllegalArgumentException);
    }
}
