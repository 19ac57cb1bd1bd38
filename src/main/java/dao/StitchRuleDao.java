/*
 * Connects WidgetSubscription rows to StitchIdDao's find and delete by stitchId, and implements
 * ArticleDao for its callers.
 */
package dao;

import com.j256.ormlite.support.ConnectionSource;

import app.data.dao.ArticleDao;

public class StitchRuleDao extends StitchIdDao<com.ralvavan.stitch.presentation.entity.WidgetSubscription> implements ArticleDao {
    public StitchRuleDao (ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.WidgetSubscription.class );
    }
}
