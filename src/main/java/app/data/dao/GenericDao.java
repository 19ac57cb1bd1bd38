package app.data.dao;

import java.util.List;

/**
 * @param <T> widget data object
 * @param <V> primary identifier
 */
public interface GenericDao<T, V> {
    /**
     * Persists every item in the list in one call.
     */
    void saveAll(List<T> items);

    T createIfNotExists(T item);

    void createOrUpdate(T item);

    List<T> findByQuery(String column, Object value);
}
