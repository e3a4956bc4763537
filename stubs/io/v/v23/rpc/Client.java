// Stand-in for the RPC runtime's client, which is not to be had here. It carries each call, in
// this one process, to the server wrapper served under the call's name.
package io.v.v23.rpc;

import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import io.v.v23.Options;
import io.v.v23.context.VContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts calls on the server wrappers that are served under names.
 */
public final class Client {
    private final Map<String, Object> served = new ConcurrentHashMap<>();

    /**
     * Keeps wrapper under name; each call to name goes to wrapper's method of the call's name.
     */
    public void serve(String name, Object wrapper) {
        served.put(name, wrapper);
    }

    /**
     * Invokes method on what is served under name with the context, the incoming call and args.
     * A name that nothing serves, a method the wrapper lacks, or an argument that is not of its
     * declared type fails the returned future.
     */
    public ListenableFuture<ClientCall> startCall(VContext context, String name, String method,
            Object[] args, Type[] argTypes, Options opts) {
        try {
            Object wrapper = served.get(name);
            if (wrapper == null) {
                throw new IllegalArgumentException("nothing is served under " + name);
            }
            ServerCall call = new ServerCall();
            Object[] params = new Object[args.length + 2];
            params[0] = context;
            params[1] = call;
            for (int i = 0; i < args.length; i++) {
                params[i + 2] = checked(args[i], argTypes[i]);
            }
            ListenableFuture<?> result;
            try {
                result = (ListenableFuture<?>) find(wrapper, method).invoke(wrapper, params);
            } catch (InvocationTargetException e) {
                result = Futures.immediateFailedFuture(e.getCause());
            }
            return Futures.immediateFuture(new ClientCall(call, result));
        } catch (Exception e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    private static Method find(Object wrapper, String method) throws NoSuchMethodException {
        for (Method candidate : wrapper.getClass().getMethods()) {
            if (candidate.getName().equals(method)) {
                return candidate;
            }
        }
        throw new NoSuchMethodException(wrapper.getClass().getName() + "." + method);
    }

    /**
     * Returns value, or throws if it is neither null nor of type, as an encoder would.
     */
    static Object checked(Object value, Type type) {
        if (value != null && !TypeToken.of(type).getRawType().isInstance(value)) {
            throw new IllegalArgumentException(value.getClass().getName() + " is not " + type);
        }
        return value;
    }
}
