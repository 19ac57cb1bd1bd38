/*
 * Data access for WidgetRichText objects, with KeyedDao lookup and deletion by String key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.WidgetRichText;

public interface DownloadDao extends KeyedDao<WidgetRichText> {
}
