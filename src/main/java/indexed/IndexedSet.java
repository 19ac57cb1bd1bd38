package indexed;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import option.Ordering;
import query.Query;
import resultset.ResultSet;

/**
 * A thread-safe set, kept in insertion order, that answers queries; its indexes may refuse an
 * object (a unique index refuses a second object with the same key).
 */
public class IndexedSet<O> extends AbstractSet<O> {

    private final Set<O> objects = new LinkedHashSet<O>();
    private final List<Index<O>> indexes = new ArrayList<Index<O>>();

    public synchronized void addIndex(Index<O> index) {
        indexes.add(index);
    }

    @Override
    public synchronized boolean add(O object) {
        if (objects.contains(object)) {
            return false;
        }
        for (Index<O> index : indexes) {
            index.onAdd(objects, object);
        }
        return objects.add(object);
    }

    @Override
    public synchronized boolean remove(Object object) {
        return objects.remove(object);
    }

    /** Iterates over a snapshot, so the set may change meanwhile. */
    @Override
    public synchronized Iterator<O> iterator() {
        final Iterator<O> snapshot = new ArrayList<O>(objects).iterator();
        return new Iterator<O>() {
            private O last;

            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public O next() {
                last = snapshot.next();
                return last;
            }

            @Override
            public void remove() {
                snapshot.remove();
                IndexedSet.this.remove(last);
            }
        };
    }

    @Override
    public synchronized int size() {
        return objects.size();
    }

    /** The objects that the query matches (callers may hand in a raw query). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public synchronized ResultSet<O> retrieve(Query query) {
        List<O> results = new ArrayList<O>();
        for (O object : objects) {
            if (query.matches(object)) {
                results.add(object);
            }
        }
        return new ResultSet<O>(results);
    }

    /** Like retrieve, with the results sorted by the given ordering. */
    @SuppressWarnings("rawtypes")
    public ResultSet<O> retrieveWithOptions(Query query, Ordering<O> ordering) {
        List<O> results = new ArrayList<O>();
        for (O object : retrieve(query)) {
            results.add(object);
        }
        Collections.sort(results, ordering);
        return new ResultSet<O>(results);
    }
}
