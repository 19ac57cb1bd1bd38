/*
 * Factory for empty IndexedSet instances that have no indexes yet.
 */
package indexed;

/**
 * Creates indexed sets.
 */
public final class IndexedSets {

    private IndexedSets() {
    }

    public static <O> IndexedSet<O> create() {
        return new IndexedSet<O>();
    }
}
