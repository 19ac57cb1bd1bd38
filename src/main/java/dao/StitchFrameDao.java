/*
 * Stores WidgetNative rows and finds or deletes them by stitchId through StitchIdDao, presented to
 * callers as a HighlightDao.
 */
package dao;

import com.j256.ormlite.support.ConnectionSource;

import app.data.dao.HighlightDao;

public class StitchFrameDao extends StitchIdDao<com.ralvavan.stitch.presentation.entity.WidgetNative> implements HighlightDao {
    public StitchFrameDao(ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.WidgetNative.class );
    }
}
