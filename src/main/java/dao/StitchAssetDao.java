/*
 * Gives WidgetGrid rows the stitchId-based find and delete of StitchIdDao, serving them to callers
 * as a PageDao.
 */
package dao;

import com.j256.ormlite.support.ConnectionSource;

import app.data.dao.PageDao;

public class StitchAssetDao extends StitchIdDao<com.ralvavan.stitch.presentation.entity.WidgetGrid> implements PageDao {
    public StitchAssetDao (ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.WidgetGrid.class );
    }
}
