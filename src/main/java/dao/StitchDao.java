/*
 * Stitch table access with two locale-scoped operations on rows that share a key. updateFields
 * rewrites the display name and the switch flag on rows with the key but a different locale, and
 * can also clear their default flag. getAttachmentDao returns one shared filter object. Its key
 * and locale list are set by updateColumn, and findAll and delete then use them to select rows
 * with the key whose locale is outside the list. Errors are logged and leave a result of 0 or
 * null.
 */
package dao;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import app.data.dao.PublicationDao;

public class StitchDao extends BaseOrmDao<com.ralvavan.stitch.presentation.entity.Stitch,String> implements PublicationDao {

    // Updates the rows sharing the key but having a different locale.
    @Override
    public int updateFields(String key, String locale, boolean hasLocalisationSwitched, String displayName, boolean hasLocalisationsSwitch) {
        UpdateBuilder<com.ralvavan.stitch.presentation.entity.Stitch, String> updateBuilder = dao.updateBuilder();
        int result = 0;
        try {
            // For key "k" and locale "en", rows (k, de) and (k, fr) match, while (k, en) and (j,
            // de) do not.
            updateBuilder.where().eq("key", key).and().not().eq("locale", locale);

            updateBuilder.updateColumnValue("displayName", displayName);
            updateBuilder.updateColumnValue("hasLocalisationsSwitch", hasLocalisationsSwitch);
            // The other locales' rows lose their default flag only when the caller reports a
            // localisation switch; otherwise isDefault is left unchanged.
            if (hasLocalisationSwitched){
                updateBuilder.updateColumnValue("isDefault", false);
            }
            // Returns the number of updated rows, and stays 0 if building or running the update
            // throws.
            result = updateBuilder.update();
        } catch (SQLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "StitchDaoImpl", "Error while updating Stitch.", e);
        }
        return result;
    }

    @Override
    public AttachmentDao getAttachmentDao()
    {
        return filter;
    }

    /**
     * Each StitchDao creates only one filter, so every caller of getAttachmentDao shares the same
     * key and locales. Call updateColumn before findAll or delete; until then both run with null
     * values.
     */
    private final AttachmentDao filter = new AttachmentDao() {
        String key;
        List<String> locales;
        // Matches rows with the given key whose locale is not in the list.
        private void applyFilter(Where<com.ralvavan.stitch.presentation.entity.Stitch, String> where, String key, List<String> locales) {
            try {
                where.notIn("locale", locales);
                where.and().eq("key", key);
            } catch (SQLException e){
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "StitchDaoImpl", "Error while filling with difference Stitch.", e);
            }
        }
        @Override
        public List<com.ralvavan.stitch.presentation.entity.Stitch> findAll() {
            // Stays null, not an empty list, when the query throws.
            List<com.ralvavan.stitch.presentation.entity.Stitch> stitches = null;
            try {
                QueryBuilder<com.ralvavan.stitch.presentation.entity.Stitch, String> stitch = dao.queryBuilder();
                // With key "k" and locales [en, de], a row (k, fr) is returned and (k, en) is not.
                applyFilter(stitch.where(), key, locales);
                stitches = stitch.query();
            } catch (SQLException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "StitchDaoImpl", "Error while querying Stitch.", e);
            }
            return stitches;
        }

        @Override
        public void updateColumn(String key, List<String> locales)
        {
            this.key=key;
            this.locales=locales;
        }

        @Override
        public int delete() {
            // Returns the number of deleted rows, or 0 when the delete throws.
            int result = 0;
            try {
                DeleteBuilder<com.ralvavan.stitch.presentation.entity.Stitch, String> deleteBuilder = dao.deleteBuilder();
                applyFilter(deleteBuilder.where(), key, locales);
                result = deleteBuilder.delete();
            } catch (SQLException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, "StitchDaoImpl", "Error while deleting Stitch.", e);
            }
            return result;
        }
    };

    public StitchDao(ConnectionSource connectionSource) {
        super(connectionSource, com.ralvavan.stitch.presentation.entity.Stitch.class);
    }
}
