/*
 * Combines hash codes with the 31-multiplier scheme and treats null as 0. The result equals
 * Objects.hash for the same two or six arguments.
 */
package app.util2;

public class HashUtils {


    public static int hashObjects(Object object1, Object object2,
                                  Object object3, Object object4,
                                  Object object5, Object object6) {
        int hash1 = object1 == null ? 0 : object1.hashCode();
        int hash2 = object2 == null ? 0 : object2.hashCode();
        int hash3 = object3 == null ? 0 : object3.hashCode();
        int hash4 = object4 == null ? 0 : object4.hashCode();
        int hash5 = object5 == null ? 0 : object5.hashCode();
        int hash6 = object6 == null ? 0 : object6.hashCode();

        return HashUtils.combine6(hash1, hash2, hash3, hash4, hash5, hash6);
    }

    public static int combine2( int i0, int i1 ) {
        // E.g. combine2(1, 2) is (31 + 1) * 31 + 2 = 994; overflow wraps silently.
        int h = 31 + i0;
        h = 31 * h + i1;

        return h;
    }

    public static int combine6( int i0, int i1, int i2, int i3, int i4, int i5 ) {
        // Six zero inputs, as from six nulls, give 31 to the sixth power, 887503681.
        int h = 31 + i0;
        h = 31 * h + i1;
        h = 31 * h + i2;
        h = 31 * h + i3;
        h = 31 * h + i4;
        h = 31 * h + i5;

        return h;
    }

    public static int hashPair(Object object1, Object object2) {
        int hash1 = object1 == null ? 0 : object1.hashCode();
        int hash2 = object2 == null ? 0 : object2.hashCode();

        return HashUtils.combine2(hash1, hash2);
    }
}
