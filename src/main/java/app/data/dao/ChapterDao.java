/*
 * Data access for WidgetBanner objects, with KeyedDao lookup and deletion by String key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.WidgetBanner;

public interface ChapterDao extends KeyedDao<WidgetBanner> {
}
