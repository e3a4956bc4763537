/*
 * Client-side stub that turns each table operation into an RPC on the object named vName. Each
 * method packs its arguments with their runtime types, starts a call through a Client, and then
 * chains the finish step and the decoding of typed results onto the pending call with Guava future
 * transforms. Every operation has a shorter overload that passes null options to the full one. The
 * only state is the client and the name, both final and set at construction. scan differs from the
 * rest: it starts the call at once and hands back a stream whose send, close, recv and finish all
 * chain onto that same pending call.
 */
package io.v.v23.services.syncbase.nosql;

import com.google.common.base.Function;
import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import io.v.v23.Options;
import io.v.v23.V;
import io.v.v23.VFutures;
import io.v.v23.context.VContext;
import io.v.v23.rpc.Client;
import io.v.v23.rpc.ClientCall;
import io.v.v23.security.access.Permissions;
import io.v.v23.vdl.ClientRecvStream;
import io.v.v23.vdl.ClientStream;

import java.lang.reflect.Type;
import java.util.List;

final class TableClientImpl implements TableClient {
    /**
     * May be null; in that case getClient looks up a client from each call's own context instead.
     */
    private final Client client;
    /**
     * Object name every call is addressed to; it is passed unchanged as the target of startCall.
     */
    private final String vName;

    public TableClientImpl(Client client, String vName) {
        this.client = client;
        this.vName = vName;
    }

    /**
     * Resolves the client per call: a client given to the constructor wins; otherwise V.getClient
     * is asked with the context of the call being made, so a null client follows whatever client
     * that context carries.
     */
    private Client getClient(VContext context) {
        return client != null ? client : V.getClient(context);
    }

    @Override
    public ListenableFuture<Void> create(
            VContext _context, int schemaVersion, Permissions perms) {
        // Null options are forwarded to startCall, as in every other short overload in this class.
        return create(_context, schemaVersion, perms, null);
    }

    @Override
    public ListenableFuture<Void> create(
            VContext _context, int schemaVersion, Permissions perms, Options _opts) {
        // _args and _argTypes are parallel arrays: entry i of one describes entry i of the other,
        // so adding or reordering a parameter means editing both in step. The int parameter is
        // autoboxed, which is why its declared type is Integer.class.
        final Object[] _args = new Object[]{schemaVersion, perms};
        // The anonymous TypeToken subclass yields the Type for Permissions; the same pattern is
        // what keeps generic element types in getPrefixPermissions.
        final Type[] _argTypes = new Type[]{Integer.class,
            new TypeToken<Permissions>() {}.getType()};
        // startCall only begins the call; nothing chained below runs until this future completes,
        // and if it fails, the failure flows through each transform to the caller's future.
        ListenableFuture<ClientCall> _callFuture = getClient(_context).startCall(
                _context, vName, "create", _args, _argTypes, _opts);
        // The outer AsyncFunction waits for the call to start, then returns the future of finish,
        // so the returned future completes only after finish does; VFutures.withUserLandChecks
        // wraps that final future using the same context.
        return VFutures.withUserLandChecks(
                _context,
                Futures.transform(
                        _callFuture,
                        new AsyncFunction<ClientCall, Void>() {
                            @Override
                            public ListenableFuture<Void> apply(ClientCall _call) throws Exception {
                                // An empty result-type array tells finish that create returns no
                                // values; the decoded array is ignored.
                                final Type[] _resultTypes = new Type[0];
                                return Futures.transform(
                                        _call.finish(_resultTypes),
                                        new Function<Object[], Void>() {
                                            @Override
                                            public Void apply(Object[] _results) {
                                                // null is the only value a Future<Void> can carry,
                                                // so success is shown only by normal completion.
                                                return null;
                                            }
                                        });
                            }
                        }));
    }

    @Override
    public ListenableFuture<Void> destroy(
            VContext _context, int schemaVersion) {
        // Same shape as the other short overloads: null options, everything else forwarded
        // unchanged.
        return destroy(_context, schemaVersion, null);
    }

    @Override
    public ListenableFuture<Void> destroy(
            VContext _context, int schemaVersion, Options _opts) {
        // destroy sends just the schema version, with one matching Integer.class type.
        final Object[] _args = new Object[]{schemaVersion};
        final Type[] _argTypes = new Type[]{Integer.class};
        ListenableFuture<ClientCall> _callFuture = getClient(_context).startCall(
                _context, vName, "destroy", _args, _argTypes, _opts);
        // Same two-stage chain as create: start the call, then finish it, and only then complete
        // the returned future.
        return VFutures.withUserLandChecks(
                _context,
                Futures.transform(
                        _callFuture,
                        new AsyncFunction<ClientCall, Void>() {
                            @Override
                            public ListenableFuture<Void> apply(ClientCall _call) throws Exception {
                                // No declared results, as in create, so a failure of the call
                                // surfaces only as a failed future.
                                final Type[] _resultTypes = new Type[0];
                                return Futures.transform(
                                        _call.finish(_resultTypes),
                                        new Function<Object[], Void>() {
                                            @Override
                                            public Void apply(Object[] _results) {
                                                return null;
                                            }
                                        });
                            }
                        }));
    }

    @Override
    public ListenableFuture<Boolean> exists(
            VContext _context, int schemaVersion) {
        return exists(_context, schemaVersion, null);
    }

    @Override
    public ListenableFuture<Boolean> exists(
            VContext _context, int schemaVersion, Options _opts) {
        // Only the schema version is sent; the answer comes back as the call's single result.
        final Object[] _args = new Object[]{schemaVersion};
        final Type[] _argTypes = new Type[]{Integer.class};
        ListenableFuture<ClientCall> _callFuture = getClient(_context).startCall(
                _context, vName, "exists", _args, _argTypes, _opts);
        return VFutures.withUserLandChecks(
                _context,
                Futures.transform(
                        _callFuture,
                        new AsyncFunction<ClientCall, Boolean>() {
                            @Override
                            public ListenableFuture<Boolean> apply(ClientCall _call) throws Exception {
                                // One result type, Boolean.class, makes finish decode a single
                                // value, so the results array holds exactly one entry and index 0
                                // below is that entry.
                                final Type[] _resultTypes = new Type[]{
                                    Boolean.class};
                                return Futures.transform(
                                        _call.finish(_resultTypes),
                                        new Function<Object[], Boolean>() {
                                            @Override
                                            public Boolean apply(Object[] _results) {
                                                // This cast matches the type requested above;
                                                // changing one without the other fails at run time
                                                // with a ClassCastException inside the transform.
                                                return (Boolean)_results[0];
                                            }
                                        });
                            }
                        }));
    }

    @Override
    public ListenableFuture<Permissions> getPermissions(
            VContext _context, int schemaVersion) {
        return getPermissions(_context, schemaVersion, null);
    }

    @Override
    public ListenableFuture<Permissions> getPermissions(
            VContext _context, int schemaVersion, Options _opts) {
        // Arguments match destroy and exists; only the method name and the result type differ.
        final Object[] _args = new Object[]{schemaVersion};
        final Type[] _argTypes = new Type[]{Integer.class};
        ListenableFuture<ClientCall> _callFuture = getClient(_context).startCall(
                _context, vName, "getPermissions", _args, _argTypes, _opts);
        return VFutures.withUserLandChecks(
                _context,
                Futures.transform(
                        _callFuture,
                        new AsyncFunction<ClientCall, Permissions>() {
                            @Override
                            public ListenableFuture<Permissions> apply(ClientCall _call) throws Exception {
                                // The result is decoded using the Permissions type taken from its
                                // TypeToken and then cast from slot 0.
                                final Type[] _resultTypes = new Type[]{
                                    new TypeToken<Permissions>() {}.getType()};
                                return Futures.transform(
                                        _call.finish(_resultTypes),
                                        new Function<Object[], Permissions>() {
                                            @Override
                                            public Permissions apply(Object[] _results) {
                                                return (Permissions)_results[0];
                                            }
                                        });
                            }
                        }));
    }

    @Override
    public ListenableFuture<Void> setPermissions(
            VContext _context, int schemaVersion, Permissions perms) {
        // Null options again; callers needing per-call options use the five-argument form.
        return setPermissions(_context, schemaVersion, perms, null);
    }

    @Override
    public ListenableFuture<Void> setPermissions(
            VContext _context, int schemaVersion, Permissions perms, Options _opts) {
        // Same argument layout as create, schema version first and then the permissions, but sent
        // under the method name setPermissions.
        final Object[] _args = new Object[]{schemaVersion, perms};
        final Type[] _argTypes = new Type[]{Integer.class,
            new TypeToken<Permissions>() {}.getType()};
        ListenableFuture<ClientCall> _callFuture = getClient(_context).startCall(
                _context, vName, "setPermissions", _args, _argTypes, _opts);
        return VFutures.withUserLandChecks(
                _context,
                Futures.transform(
                        _callFuture,
                        new AsyncFunction<ClientCall, Void>() {
                            @Override
                            public ListenableFuture<Void> apply(ClientCall _call) throws Exception {
                                // No results are declared, so completion of finish is the only
                                // signal that the permissions were applied.
                                final Type[] _resultTypes = new Type[0];
                                return Futures.transform(
                                        _call.finish(_resultTypes),
                                        new Function<Object[], Void>() {
                                            @Override
                                            public Void apply(Object[] _results) {
                                                return null;
                                            }
                                        });
                            }
                        }));
    }

    @Override
    public ListenableFuture<Void> deleteRange(
            VContext _context, int schemaVersion, byte[] start, byte[] limit) {
        // start and limit are forwarded unchanged to the full overload along with null options.
        return deleteRange(_context, schemaVersion, start, limit, null);
    }

    @Override
    public ListenableFuture<Void> deleteRange(
            VContext _context, int schemaVersion, byte[] start, byte[] limit, Options _opts) {
        // start and limit bound the key range as raw bytes and are passed through unchanged, each
        // declared as byte[].class.
        final Object[] _args = new Object[]{schemaVersion, start, limit};
        final Type[] _argTypes = new Type[]{Integer.class, byte[].class, byte[].class};
        ListenableFuture<ClientCall> _callFuture = getClient(_context).startCall(
                _context, vName, "deleteRange", _args, _argTypes, _opts);
        return VFutures.withUserLandChecks(
                _context,
                Futures.transform(
                        _callFuture,
                        new AsyncFunction<ClientCall, Void>() {
                            @Override
                            public ListenableFuture<Void> apply(ClientCall _call) throws Exception {
                                final Type[] _resultTypes = new Type[0];
                                // As with the other void methods, the decoded result array is
                                // discarded and the future yields null.
                                return Futures.transform(
                                        _call.finish(_resultTypes),
                                        new Function<Object[], Void>() {
                                            @Override
                                            public Void apply(Object[] _results) {
                                                return null;
                                            }
                                        });
                            }
                        }));
    }

    @Override
    public ClientRecvStream<KeyValue, Void> scan(
            final VContext _context, int schemaVersion, byte[] start, byte[] limit) {
        // _context is declared final because the anonymous stream built in the full overload
        // captures it.
        return scan(_context, schemaVersion, start, limit, null);
    }

    @Override
    public ClientRecvStream<KeyValue, Void> scan(
            final VContext _context, int schemaVersion, byte[] start, byte[] limit, Options _opts) {
        // Same arguments and types as deleteRange; only the method name differs.
        final Object[] _args = new Object[]{schemaVersion, start, limit};
        final Type[] _argTypes = new Type[]{Integer.class, byte[].class, byte[].class};
        // Unlike the unary methods, the call is started here, before any stream method is used,
        // and this one future is shared by every method of the returned stream; each method waits
        // on it independently, so a failed start makes every stream operation fail.
        final ListenableFuture<ClientCall> _callFuture = getClient(_context).startCall(
                _context, vName, "scan", _args, _argTypes, _opts);
        // The object is a full ClientStream with Void as its send type, but the method returns it
        // as a ClientRecvStream of KeyValue values ending in a Void result.
        return new ClientStream<Void,KeyValue,Void>() {

            @Override
            public  ListenableFuture<Void> send(final Void item) {
                // Items are sent with Void.class as their declared type, matching the stream's
                // Void send type.
                final Type type = Void.class;
                return VFutures.withUserLandChecks(
                        _context,
                        Futures.transform(
                                _callFuture,
                                new AsyncFunction<ClientCall, Void>() {
                                    @Override
                                    public ListenableFuture<Void> apply(ClientCall _call)
                                            throws Exception {
                                        // The call's own send future is returned as is, with no
                                        // result mapping.
                                        return _call.send(item, type);
                                    }
                                }));
            }

            @Override
            public ListenableFuture<Void> close() {
                // close chains onto the same pending call, so it can be issued before the call has
                // finished starting.
                return VFutures.withUserLandChecks(
                        _context,
                        Futures.transform(
                                _callFuture,
                                new AsyncFunction<ClientCall, Void>() {
                                    @Override
                                    public ListenableFuture<Void> apply(ClientCall _call)
                                            throws Exception {
                                        // closeSend ends the sending direction of the call; values
                                        // are still read through recv and the call is ended
                                        // through finish.
                                        return _call.closeSend();
                                    }
                                }));
            }

            @Override
            public ListenableFuture<KeyValue> recv() {
                // Each recv asks the call for one value, decoded using KeyValue as the target
                // type.
                final Type recvType = KeyValue.class;
                return VFutures.withUserLandChecks(
                        _context,
                        Futures.transform(
                                _callFuture,
                                new AsyncFunction<ClientCall, KeyValue>() {
                                    @Override
                                    public ListenableFuture<KeyValue> apply(ClientCall _call)
                                            throws Exception {
                                        return Futures.transform(
                                                _call.recv(recvType), new Function<Object, KeyValue>() {
                                                    @Override
                                                    public KeyValue apply(Object result) {
                                                        // The cast matches recvType, the type the call was
                                                        // asked to decode to.
                                                        return (KeyValue) result;
                                                    }
                                                });
                                    }
                                }));
            }


            @Override
            public ListenableFuture<Void> finish() {
                // scan declares no final results, so finish decodes nothing and its future yields
                // null when the call ends.
                final Type[] resultTypes = new Type[0];
                // Wrapped with the same context as every other stream method, so each operation
                // gets the same treatment of its future.
                return VFutures.withUserLandChecks(
                        _context,
                        Futures.transform(
                                _callFuture,
                                new AsyncFunction<ClientCall, Void>() {
                                    @Override
                                    public ListenableFuture<Void> apply(ClientCall _call) throws Exception {
                                        return Futures.transform(
                                                _call.finish(resultTypes),
                                                new Function<Object[], Void>() {
                                                    @Override
                                                    public Void apply(Object[] _results) {
                                                        return null;
                                                    }
                                                });
                                    }
                                }));
            }
        };
    }

    @Override
    public ListenableFuture<List<PrefixPermissions>> getPrefixPermissions(
            VContext _context, int schemaVersion, String key) {
        // Null options, as in the other short overloads.
        return getPrefixPermissions(_context, schemaVersion, key, null);
    }

    @Override
    public ListenableFuture<List<PrefixPermissions>> getPrefixPermissions(
            VContext _context, int schemaVersion, String key, Options _opts) {
        // Sends the schema version and the key; String.class suffices because String is not
        // generic.
        final Object[] _args = new Object[]{schemaVersion, key};
        final Type[] _argTypes = new Type[]{Integer.class, String.class};
        ListenableFuture<ClientCall> _callFuture = getClient(_context).startCall(
                _context, vName, "getPrefixPermissions", _args, _argTypes, _opts);
        return VFutures.withUserLandChecks(
                _context,
                Futures.transform(
                        _callFuture,
                        new AsyncFunction<ClientCall, List<PrefixPermissions>>() {
                            @Override
                            public ListenableFuture<List<PrefixPermissions>> apply(ClientCall _call)
                                    throws Exception {
                                // A TypeToken is needed here because a class literal cannot
                                // express List<PrefixPermissions>; the full parameterized type is
                                // what finish is asked to decode to.
                                final Type[] _resultTypes = new Type[]{
                                    new TypeToken<List<PrefixPermissions>>() {}.getType()};
                                return Futures.transform(
                                        _call.finish(_resultTypes),
                                        new Function<Object[], List<PrefixPermissions>>() {
                                            @Override
                                            public List<PrefixPermissions> apply(Object[] _results) {
                                                // Unchecked cast: the element type of the list is
                                                // not checked here; it relies on finish having
                                                // decoded the value as the type requested above.
                                                return (List<PrefixPermissions>)_results[0];
                                            }
                                        });
                            }
                        }));
    }

    @Override
    public ListenableFuture<Void> setPrefixPermissions(
            VContext _context, int schemaVersion, String prefix, Permissions perms) {
        // Prefix and permissions are forwarded in the same order the full overload expects.
        return setPrefixPermissions(_context, schemaVersion, prefix, perms, null);
    }

    @Override
    public ListenableFuture<Void> setPrefixPermissions(
            VContext _context, int schemaVersion, String prefix, Permissions perms, Options _opts) {
        // Order is schema version, prefix, then permissions, matching the three types on the next
        // line.
        final Object[] _args = new Object[]{schemaVersion, prefix, perms};
        final Type[] _argTypes = new Type[]{Integer.class, String.class,
            new TypeToken<Permissions>() {}.getType()};
        ListenableFuture<ClientCall> _callFuture = getClient(_context).startCall(
                _context, vName, "setPrefixPermissions", _args, _argTypes, _opts);
        return VFutures.withUserLandChecks(
                _context,
                Futures.transform(
                        _callFuture,
                        new AsyncFunction<ClientCall, Void>() {
                            @Override
                            public ListenableFuture<Void> apply(ClientCall _call) throws Exception {
                                final Type[] _resultTypes = new Type[0];
                                // No values are returned; a null future value means the prefix
                                // permissions call finished without error.
                                return Futures.transform(
                                        _call.finish(_resultTypes),
                                        new Function<Object[], Void>() {
                                            @Override
                                            public Void apply(Object[] _results) {
                                                return null;
                                            }
                                        });
                            }
                        }));
    }

    @Override
    public ListenableFuture<Void> deletePrefixPermissions(
            VContext _context, int schemaVersion, String prefix) {
        return deletePrefixPermissions(_context, schemaVersion, prefix, null);
    }

    @Override
    public ListenableFuture<Void> deletePrefixPermissions(
            VContext _context, int schemaVersion, String prefix, Options _opts) {
        // Mirrors setPrefixPermissions without the permissions argument: schema version and
        // prefix, with Integer.class and String.class.
        final Object[] _args = new Object[]{schemaVersion, prefix};
        final Type[] _argTypes = new Type[]{Integer.class, String.class};
        ListenableFuture<ClientCall> _callFuture = getClient(_context).startCall(
                _context, vName, "deletePrefixPermissions", _args, _argTypes, _opts);
        return VFutures.withUserLandChecks(
                _context,
                Futures.transform(
                        _callFuture,
                        new AsyncFunction<ClientCall, Void>() {
                            @Override
                            public ListenableFuture<Void> apply(ClientCall _call) throws Exception {
                                // Nothing is decoded from the reply, so the result array is empty
                                // and ignored.
                                final Type[] _resultTypes = new Type[0];
                                return Futures.transform(
                                        _call.finish(_resultTypes),
                                        new Function<Object[], Void>() {
                                            @Override
                                            public Void apply(Object[] _results) {
                                                return null;
                                            }
                                        });
                            }
                        }));
    }
}
