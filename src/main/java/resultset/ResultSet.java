package resultset;

import java.util.Iterator;
import java.util.List;

/**
 * The objects that a query retrieved, in retrieval order.
 */
public class ResultSet<O> implements Iterable<O> {

    private final List<O> results;

    public ResultSet(List<O> results) {
        this.results = results;
    }

    @Override
    public Iterator<O> iterator() {
        return results.iterator();
    }

    public int size() {
        return results.size();
    }

    /** The first result; throws if there is none. */
    public O first() {
        return results.get(0);
    }
}
