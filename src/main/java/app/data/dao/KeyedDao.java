/*
 * Narrows GenericDao to Widget subtypes with String identifiers, and adds lookup and deletion by
 * key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.Widget;

import java.util.List;

/**
 * @param <T> widget data object
 */
public interface KeyedDao<T extends Widget> extends GenericDao<T, String> {
    List<T> findByKey(String key);

    int deleteByKey(String key);
}
