/*
 * Data access for WidgetBanner rows that reuses StitchIdDao's lookup and deletion by stitchId and
 * is offered as a ChapterDao.
 */
package dao;

import com.j256.ormlite.support.ConnectionSource;

import app.data.dao.ChapterDao;

public class StitchPropertyDao extends StitchIdDao<com.ralvavan.stitch.presentation.entity.WidgetBanner> implements ChapterDao {
    public StitchPropertyDao(ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.WidgetBanner.class );
    }
}
