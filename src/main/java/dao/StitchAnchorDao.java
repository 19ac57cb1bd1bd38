/*
 * Gives WidgetMedia rows the find and delete by stitchId from StitchIdDao, exposed through the
 * NoteDao interface.
 */
package dao;

import com.j256.ormlite.support.ConnectionSource;

import app.data.dao.NoteDao;

public class StitchAnchorDao extends StitchIdDao<com.ralvavan.stitch.presentation.entity.WidgetMedia> implements NoteDao {
    public StitchAnchorDao(ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.WidgetMedia.class );
    }
}
