/*
 * Base for widget DAOs whose rows are found and deleted by the stitchId column; each subclass only
 * supplies its entity class. Both methods pass the column to BaseOrmDao's equality helpers, so
 * they keep that class's logging and sentinel results.
 */
package dao;

import com.ralvavan.stitch.presentation.entity.Widget;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;

import app.data.dao.KeyedDao;

public abstract class StitchIdDao<T extends Widget> extends BaseOrmDao<T, String> implements KeyedDao<T> {
    protected StitchIdDao(ConnectionSource connectionSource, Class<T> baseClass) {
        super(connectionSource, baseClass);
    }

    @Override
    public int deleteByKey(String id) {
        // Matches stitchId by equality, as findByKey does, and returns -1 on failure.
        return super.deleteByField("stitchId", id);
    }

    @Override
    public List<T> findByKey(String id) {
        return super.findByQuery("stitchId", id);
    }
}
