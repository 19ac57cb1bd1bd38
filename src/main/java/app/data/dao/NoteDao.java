/*
 * Data access for WidgetMedia objects, with KeyedDao lookup and deletion by String key.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.WidgetMedia;

public interface NoteDao extends KeyedDao<WidgetMedia> {
}
