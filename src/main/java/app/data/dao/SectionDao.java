/*
 * Data access for WidgetCard objects, with KeyedDao lookup and deletion by String key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.WidgetCard;

public interface SectionDao extends KeyedDao<WidgetCard> {
}
