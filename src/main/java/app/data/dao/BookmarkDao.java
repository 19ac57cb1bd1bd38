/*
 * Data access for WidgetList objects, with KeyedDao lookup and deletion by String key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.WidgetList;

public interface BookmarkDao extends KeyedDao<WidgetList> {
}
