/*
 * Persists WidgetCard rows, with lookup and deletion by stitchId inherited from StitchIdDao,
 * behind the SectionDao interface.
 */
package dao;

import com.j256.ormlite.support.ConnectionSource;

import app.data.dao.SectionDao;

public class StitchLayerDao extends StitchIdDao<com.ralvavan.stitch.presentation.entity.WidgetCard> implements SectionDao {
    public StitchLayerDao (ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.WidgetCard.class );
    }
}
