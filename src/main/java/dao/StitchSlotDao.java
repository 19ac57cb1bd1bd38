/*
 * Gives WidgetVideo rows find and delete by stitchId from StitchIdDao; the class is typed as a
 * ReferenceDao for its callers.
 */
package dao;

import com.j256.ormlite.support.ConnectionSource;

import app.data.dao.ReferenceDao;

public class StitchSlotDao extends StitchIdDao<com.ralvavan.stitch.presentation.entity.WidgetVideo> implements ReferenceDao {
    public StitchSlotDao (ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.WidgetVideo.class );
    }
}
