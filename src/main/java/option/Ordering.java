package option;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import attribute.Attribute;

/**
 * The order of a query's results: attributes compared one after the other, each ascending or
 * descending; a missing (null) value sorts before any other.
 */
public class Ordering<O> implements Comparator<O> {

    /** One attribute of an ordering and its direction. */
    public static class Key<O> {
        final Attribute<O, ? extends Comparable> attribute;
        final boolean descending;

        public Key(Attribute<O, ? extends Comparable> attribute, boolean descending) {
            this.attribute = attribute;
            this.descending = descending;
        }
    }

    private final List<Key<O>> keys;

    @SafeVarargs
    public Ordering(Key<O>... keys) {
        this.keys = Arrays.asList(keys);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(O first, O second) {
        for (Key<O> key : keys) {
            Comparable a = key.attribute.getValue(first);
            Comparable b = key.attribute.getValue(second);
            int result;
            if (a == null || b == null) {
                result = a == b ? 0 : (a == null ? -1 : 1);
            } else {
                result = a.compareTo(b);
            }
            if (result != 0) {
                return key.descending ? -result : result;
            }
        }
        return 0;
    }
}
