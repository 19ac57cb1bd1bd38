/*
 * Keeps a concurrent map from each extracted key to the set of objects having that key, with one
 * ResultSet per key made by valueFactory. addAll and removeAll walk every key of every object,
 * pass each through transformKey, and lock only the affected set while changing it, so writers on
 * different keys do not block each other. An emptied set is dropped from the map under its own
 * lock, and adders re-check the mapping under that lock before adding.
 */
package index;

import keys.KeyExtractor;
import query.Query;
import results.ResultSet;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * A thread-safe index backed by a concurrent map.
 *
 * @param <A> field type
 * @param <O> object type
 * @param <MapType> map type
 */
public abstract class ConcurrentIndex<
  A,
  O,
  MapType extends ConcurrentMap<A, ResultSet<O>>
  >
  extends FilteredIndexBase<A, O> {

   protected final MapFactory<MapType> factory;
   protected final MapFactory<ResultSet<O>> valueFactory;
   protected final MapType map;

  protected ConcurrentIndex(MapFactory<MapType> factory,
                            MapFactory<ResultSet<O>> valueFactory,
                            KeyExtractor<O, A> keyMapper,
                            Set<Class<? extends Query>> queryTypes) {
    super(keyMapper, queryTypes);
    this.factory = factory;
    this.valueFactory = valueFactory;
    // The map is built once here; clear empties it but keeps the same instance.
    this.map = factory.create();
  }

  @Override
  public void removeAll(Collection<O> objects) {
    ConcurrentMap<A, ResultSet<O>> map = this.map;

    for (O object : objects) {
      for (A each : getKeyMapper().getKeys(object)) {
        A key = transformKey(each);
        ResultSet<O> value = map.get(key);
        if (value == null) {
          continue;
        }

        synchronized (value) {
          value.remove(object);
          if (value.isEmpty()) {
            // The two-argument remove drops the entry only if it still maps to this exact set, so
            // a set put in meanwhile by another thread is left alone.
            map.remove(key, value);
          }
        }
      }

    }

  }

  @Override
  public void addAll(Collection<O> objects) {
    ConcurrentMap<A, ResultSet<O>> map = this.map;


    for (O object : objects) {
      for (A each : getKeyMapper().getKeys(object)) {
        A key = transformKey(each);
        while (true) {
          ResultSet<O> value = map.get(key);
          if (value == null) {
            value = valueFactory.create();
            // putIfAbsent settles races: if another thread stored a set first, that set is used
            // and the fresh one is discarded.
            ResultSet<O> previous = map.putIfAbsent(key, value);
            if (previous != null) {
              value = previous;
            }
          }

          synchronized (value) {
            // The set may have been emptied and dropped from the map meanwhile; if so, start again.
            if (map.get(key) == value) {
              value.add(object);
              break;
            }
          }
        }
      }
    }

  }

  @Override
  public void clear() {
    map.clear();
  }

  /**
   * Identity by default; an override normalises keys on both the add and the remove path, since
   * both call it.
   */
  protected A transformKey(A key) {
    return key;
  }

  @Override
  public void addObjects(Set<O> set) {
    addAll(set);
  }

}
