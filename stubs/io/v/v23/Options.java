// Stand-in for the RPC runtime's call options, which is not to be had here. The in-process
// runtime stand-in takes them with each call and needs none.
package io.v.v23;

/**
 * Options handed to a call.
 */
public final class Options {
}
