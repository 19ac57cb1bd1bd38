/*
 * Handles WidgetRichText rows with StitchIdDao's find and delete by stitchId, and implements the
 * DownloadDao interface for callers.
 */
package dao;

import com.j256.ormlite.support.ConnectionSource;

import app.data.dao.DownloadDao;

public class StitchTagDao extends StitchIdDao<com.ralvavan.stitch.presentation.entity.WidgetRichText> implements DownloadDao {
    public StitchTagDao (ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.WidgetRichText.class );
    }
}
