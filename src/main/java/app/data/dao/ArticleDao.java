/*
 * Data access for WidgetSubscription objects, with KeyedDao lookup and deletion by String key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.WidgetSubscription;

public interface ArticleDao extends KeyedDao<WidgetSubscription> {
}
