/*
 * Data access for WidgetGrid objects, with KeyedDao lookup and deletion by String key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.WidgetGrid;

public interface PageDao extends KeyedDao<WidgetGrid> {
}
