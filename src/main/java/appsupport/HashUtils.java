/*
 * Combines several objects into one int hash, skipping nulls and folding each List argument
 * element by element with the factor 31.
 */
package appsupport;

import java.util.List;

public class HashUtils {

    private static int combineHash(int seed, List<?> list) {
        int result = seed;
        if (list!=null)
            for (Object i : list) {
                if (i!=null) result = result * 31 + i.hashCode();
            }
        return result;
    }


    /**
     * With no arguments the result is 17; hashOf(5) gives 17*31+5 = 532.
     */
    public static int hashOf(Object ... objects) {
        int hash = 17;
        for (Object object : objects) {
            if (object!=null) {
                if (object instanceof List) {
                    hash = hash * 31 + combineHash(hash, (List<?>)object);
                } else {
                    hash = hash * 31 + object.hashCode();
                }
            }
        }
        return hash;
    }

}
