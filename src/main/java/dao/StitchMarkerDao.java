/*
 * Data access for WidgetPager rows: StitchIdDao supplies find and delete by stitchId, and
 * ThumbnailDao is the type callers see.
 */
package dao;

import com.j256.ormlite.support.ConnectionSource;

import app.data.dao.ThumbnailDao;

public class StitchMarkerDao extends StitchIdDao<com.ralvavan.stitch.presentation.entity.WidgetPager> implements ThumbnailDao {
    public StitchMarkerDao(ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.WidgetPager.class );
    }
}
