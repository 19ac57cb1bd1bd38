/*
 * Data access for WidgetNative objects, with KeyedDao lookup and deletion by String key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.WidgetNative;

public interface HighlightDao extends KeyedDao<WidgetNative> {
}
