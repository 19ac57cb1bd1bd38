/*
 * Exposes the set last passed to setItems as a query view. Each view reads the live set and
 * filters its iteration through the query, and the store reports itself ready for every query.
 * addAll and removeAll do nothing, so contents change only by replacing the set or through clear.
 */
package app.set;

import util.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import index.Index;

import iterator.FilteringIterator;
import query.ordering.Clause;
import query.Query;
import result.ResultCollection;

/**
 * ObjectSetStore is an in-memory implementation of {@link Index} backed by the set passed to
 * {@link #setItems(Set)}.
 */
public class ObjectSetStore<O> implements Index<O> {
    private Set<O> items = Collections.emptySet();

    @Override
    public ResultCollection<O> createView(final Query<O> query, Map<Class<? extends Clause>, Clause<O>> clauses) {
        return new ResultCollection<O>() {

            @Override
            public int count() {
                // count gives the raw set size before filtering, while size counts only the
                // elements the query accepts, so the two can differ.
                return items.size();
            }

            @Override
            public int maxSize() {
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean contains(O element) {
                return ImmutableSet.containsElement(this, element);
            }

            @Override
            public Iterator<O> iterator() {
                return new FilteringIterator<O>(items.iterator()) {
                    @Override
                    public boolean isValid(O element) {
                        // Filtering runs lazily as the iterator advances, so each pass re-checks
                        // the query against the current set.
                        return query.accepts(element);
                    }
                };
            }

            @Override
            public int size() {
                return ImmutableSet.countElements(this);
            }
        };
    }

    @Override
    public void clear() {
        // Empties the very set passed to setItems, so its owner sees it cleared.
        items.clear();
    }

    @Override
    public void addAll(Collection<O> items) {}

    @Override
    public void removeAll(Collection<O> items) {}

    @Override
    public boolean accepts(Query<O> query) {
        return true;
    }

    @Override
    public void setItems(Set<O> items) {
        this.items = items;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
