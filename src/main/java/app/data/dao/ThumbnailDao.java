/*
 * Data access for WidgetPager objects, with KeyedDao lookup and deletion by String key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.WidgetPager;

public interface ThumbnailDao extends KeyedDao<WidgetPager> {
}
