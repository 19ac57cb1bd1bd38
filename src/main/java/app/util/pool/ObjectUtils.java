/*
 * Thin static wrappers over java.util.Objects for equality, hashing and null checks; the
 * requireNonNull variants return their argument, so a check can be used inline in an assignment.
 */
package app.util.pool;

import java.util.Objects;

public class ObjectUtils {
    public static boolean areEqual(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static int hashOf(Object... objects) {
        return Objects.hash(objects);
    }

    public static <T> T requireNonNull(T value) {
        Objects.requireNonNull(value);
        return value;
    }

    public static <T> T requireNonNull(T value, String message) {
        Objects.requireNonNull(value, message);
        return value;
    }

    public static String toStringOrDefault(Object obj, String def) {
        return obj != null ? obj.toString() : def;
    }
}
