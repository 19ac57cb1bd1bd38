/*
 * Stores WidgetList rows, inherits find and delete by stitchId from StitchIdDao, and implements
 * the BookmarkDao interface for callers.
 */
package dao;

import com.j256.ormlite.support.ConnectionSource;

import app.data.dao.BookmarkDao;

public class StitchStyleDao extends StitchIdDao<com.ralvavan.stitch.presentation.entity.WidgetList> implements BookmarkDao {
    public StitchStyleDao (ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.WidgetList.class );
    }
}
