/*
 * Holds constants shared by this package: a Base64 string built once from a fixed byte array when
 * the class loads, and a synchronized set of three scope names.
 */
package app.securestore;

import android.util.Base64;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ScopeConstants {

    /** Base64 form of a fixed byte array. */
    public final static String emptyEncoded = encodeEmpty();

    /**
     * Single calls on this set are synchronized, but iterating over it still needs a lock on the
     * set itself.
     */
    public final static Set<String> knownNames = Collections.synchronizedSet(new HashSet<String>(Arrays.asList(
        "memberinfo_read_name",
        "gecp_regsystem_create",
        "idinfo_read_encrypted_easyid"
    )));

    private static String encodeEmpty() {
        // NO_WRAP keeps line breaks out of the result and NO_PADDING drops trailing '='
        // characters.
        return Base64.encodeToString(new byte[] {}, Base64.NO_PADDING | Base64.NO_WRAP);
    }

}
