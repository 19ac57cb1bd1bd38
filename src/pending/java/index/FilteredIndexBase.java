package index;

import keys.KeyExtractor;
import lookup.Index;
import query.Query;

import java.util.Collections;
import java.util.Set;

/**
 * Base Index implementation that validates queries against a whitelist of
 * supported types.
 *
 * @param <A> field type
 * @param <O> object type
 */
public abstract class FilteredIndexBase<A, O> implements Index<A, O> {

  protected final KeyExtractor<O, A> keyMapper;

  private final Set<Class<? extends Query>> acceptedTypes;

  protected FilteredIndexBase(KeyExtractor<O, A> keyMapper,
                              Set<Class<? extends Query>> acceptedTypes) {
    this.keyMapper = keyMapper;
    // Stored as a read-only view of the given set, so nothing reached through this index can
    // change which query types it accepts.
    this.acceptedTypes = Collections.unmodifiableSet(acceptedTypes);
  }

  @Override
  public KeyExtractor<O, A> getKeyMapper() {
    return keyMapper;
  }

  @Override
  public boolean accepts(Query<O> query) {
    Class<? extends Query> queryType = query.getClass();
    return acceptedTypes.contains(queryType);
  }

}
