// Stand-in for the RPC runtime's server annotation, which is not to be had here.
package io.v.v23.vdl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the wrapper that carries incoming calls to a server interface's methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VServer {
    Class<?> serverWrapper();
}
