/*
 * Keeps a result set of the added objects that match one fixed query, so that query is answered by
 * returning the stored set directly. Additions and removals pass the query's matches test before
 * touching the set. init clears the set and re-adds from the given set. Any other query is
 * rejected, so callers should check supportsQuery first.
 */
package query;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import index.Index;
import index.MapFactory;

import query.ordering.Clause;

import query.Query;

import resultset.ResultSet;

import results.ResultCollection;

public class StandingQueryIndex<O> implements Index<O> {
    private Query<O> standingQuery;
    private ResultSet<O> index;

    public StandingQueryIndex(Query<O> standingQuery, MapFactory<ResultSet<O>> factory) {
        this.standingQuery = standingQuery;
        this.index = factory.create();
    }

    @Override
    public ResultCollection<O> retrieve(Query<O> query, Map<Class<? extends Clause>, Clause<O>> map) {
        if (supportsQuery(query)) {
            // Returns the stored set itself, so later addAll or removeAll calls show through it.
            return this.index;
        }
        throw new IllegalArgumentException("Unsupported query: " + query);
    }

    @Override
    public void clear() {
        this.index.clear();
    }

    @Override
    public void removeAll(Collection<O> collection) {
        for (O o : collection) {
            // Non-matching objects are skipped, since they were never added.
            if (this.standingQuery.matches(o)) {
                this.index.remove(o);
            }
        }
    }

    @Override
    public void addAll(Collection<O> collection) {
        for (O o : collection) {
            if (this.standingQuery.matches(o)) {
                this.index.add(o);
            }
        }
    }

    @Override
    public boolean supportsQuery(Query<O> query) {
        return this.standingQuery.equals(query);
    }

    @Override
    public void init(Set<O> set) {
        this.index.clear();
        addAll(set);
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    public Query<O> getStandingQuery() {
        return this.standingQuery;
    }

    @Override
    public String toString() {
        return "StandingQueryIndex{standingQuery=" + this.standingQuery + '}';
    }
}
