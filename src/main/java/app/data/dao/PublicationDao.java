/*
 * Data access for Stitch objects with String identifiers, plus an update of several fields in one
 * call that returns an int, and a nested AttachmentDao reached through getAttachmentDao.
 */
package app.data.dao;

import com.ralvavan.stitch.presentation.entity.Stitch;

import java.util.List;

public interface PublicationDao extends GenericDao<Stitch, String> {

    int updateFields(String version, String hash, boolean readable,
                     String publicationId, boolean valid);

    public interface AttachmentDao {
        List<Stitch> findAll();

        void updateColumn(String column, List<String> code);

        int delete();
    }

    AttachmentDao getAttachmentDao();
}
