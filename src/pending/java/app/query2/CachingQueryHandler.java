/*
 * Index that answers only by-id queries, using a concurrent map from key to result set inherited
 * from ConcurrentIndex. query returns a live view: each call on it looks the key up again, so it
 * reflects later changes to the map. filterResults lets subclasses narrow the stored set, and the
 * nested factories supply the concurrent map and set instances.
 */
package app.query2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import attribute.KeyExtractor;
import index.ConcurrentIndex;
import index.MapFactory;
import lookup.ByIdQuery;
import query.Query;
import query.ordering.Clause;
import result.ResultCollection;
import store.ResultSet;
import store.SetResult;

public class CachingQueryHandler<A, O> extends ConcurrentIndex<A, O, ConcurrentMap<A, ResultSet<O>>> {

  @Override
  public boolean isCacheable() {
    return true;
  }

  @Override
  public ResultCollection<O> query(Query<O> query, Map<Class<? extends Clause>, Clause<O>> clauses) {
    // Exact classes are compared, so subclasses of ByIdQuery are rejected as well.
    if (!query.getClass().equals(ByIdQuery.class)) {
      throw new IllegalArgumentException("Unsupported query: " + query);
    }

    final ByIdQuery byIdQuery = (ByIdQuery) query;

    // No result is fetched here; every method below repeats the lookup with the transformed key.
    return new ResultCollection<O>() {
      @Override
      public int getUnfilteredSize() {
        // Counts the stored set before filterResults is applied; size below counts after it.
        ResultCollection<O> os = map.get(transformKey(byIdQuery.getValue()));
        return os == null ? 0 : os.size();
      }

      @Override
      public boolean contains(O object) {
        ResultCollection<O> os = map.get(transformKey(byIdQuery.getValue()));
        // A key with no entry contains nothing, and size reports 0 for it.
        if (os != null) {
          ResultCollection<O> filteredResults = filterResults(os, byIdQuery);
          return filteredResults.contains(object);
        } else {
          return false;
        }
      }

      @Override
      public Iterator<O> iterator() {
        ResultCollection<O> os = map.get(transformKey(byIdQuery.getValue()));

        if (os == null) {
          return Collections.<O>emptySet().iterator();
        } else {
          ResultCollection<O> filteredResults = filterResults(os, byIdQuery);
          return filteredResults.iterator();
        }
      }

      @Override
      public int size() {
        ResultCollection<O> os = map.get(transformKey(byIdQuery.getValue()));
        return os == null ? 0 : filterResults(os, byIdQuery).size();
      }

      @Override
      public int getRetrievalCost() {
        // Fixed cost, independent of how many objects the key holds.
        return 30;
      }
    };
  }

  // Hook for subclasses; the stored results are returned unchanged by default.
  protected ResultCollection<O> filterResults(ResultCollection<O> resultCollection, Query<O> query) {
    return resultCollection;
  }

  protected CachingQueryHandler(MapFactory<ConcurrentMap<A, ResultSet<O>>> mapFactory,
                                MapFactory<ResultSet<O>> setFactory,
                                KeyExtractor<O, A> keyExtractor) {
    // Declares ByIdQuery as the only supported query class, matching the check in query.
    super(mapFactory, setFactory, keyExtractor, new HashSet<Class<? extends Query>>() {{
      this.add(ByIdQuery.class);
    }});
  }

  public static <A, O> CachingQueryHandler<A, O> createDefault(KeyExtractor<O, A> byIdExtractor) {
    // Default wiring: a ConcurrentHashMap for keys and a concurrent-backed set for each key.
    return create2(new ConcurrentMapFactory<A, O>(), new SetFactory<O>(), byIdExtractor);
  }

  public static <A, O> CachingQueryHandler<A, O> create2(MapFactory<ConcurrentMap<A, ResultSet<O>>> mapFactory,
                                                         MapFactory<ResultSet<O>> setFactory,
                                                         KeyExtractor<O, A> byIdExtractor) {
    return new CachingQueryHandler<A, O>(mapFactory, setFactory, byIdExtractor);
  }

  public static class ConcurrentMapFactory<A, O> implements index.MapFactory<ConcurrentMap<A, ResultSet<O>>> {

    @Override
    public ConcurrentMap<A, ResultSet<O>> create() {
      return new ConcurrentHashMap<A, ResultSet<O>>();
    }
  }

  public static class SetFactory<O> implements index.MapFactory<ResultSet<O>> {
    @Override
    public ResultSet<O> create() {
      // The set is backed by a ConcurrentHashMap, so it allows concurrent adds and removes without
      // outside locking.
      return new SetResult<O>(Collections.newSetFromMap(new ConcurrentHashMap<O, Boolean>()));
    }
  }
}
