// Stand-in for the RPC runtime's permissions type, which is not to be had here.
package io.v.v23.security.access;

import java.util.HashMap;
import java.util.List;

/**
 * Maps an access tag to the blessing patterns allowed it.
 */
public final class Permissions extends HashMap<String, List<String>> {
}
