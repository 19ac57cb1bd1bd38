/*
 * Data access for WidgetVideo objects, with KeyedDao lookup and deletion by String key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.WidgetVideo;

public interface ReferenceDao extends KeyedDao<WidgetVideo> {
}
