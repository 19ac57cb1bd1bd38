/*
 * Exercises the two cache repositories against an AnnotationDatabase built on the Robolectric
 * application. Rows are made through the repository's create, filled, saved, then read back by
 * findOneById with an id of application and user joined by '#'. For reference caches that id can
 * match several rows, so the tests check when a single lookup succeeds and when it gives null.
 */
package app.annotation.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnnotationRepositoryTest {

    private final AnnotationDatabase database = new AnnotationDatabase(RuntimeEnvironment.getApplication());

    /**
     * Builds an unsaved reference cache for application "app" and user "user". Only refId and the
     * modification date vary between calls, so rows differ by reference alone.
     */
    private IReferenceCaches reference(Repository<IReferenceCaches> repository, String refId, long modified) {
        IReferenceCaches cache = repository.create();
        cache.setAppId("app");
        cache.setUserId("user");
        cache.setRefId(refId);
        cache.setModificationDate(modified);
        return cache;
    }

    @Test
    public void referenceCachesAreKeptOnePerReference() {
        Repository<IReferenceCaches> repository = new Repository.ReferenceCachesRepository(database, new ReferenceCachesMapper());

        assertTrue(repository.save(reference(repository, "issue-1", 10L)));
        // same application, user and reference: the row is replaced
        assertTrue(repository.save(reference(repository, "issue-1", 20L)));
        // The second save replaced the first, so the lookup sees one row carrying the later date,
        // 20.
        IReferenceCaches only = repository.findOneById("app#user");
        assertEquals("issue-1", only.getRefId());
        assertEquals(Long.valueOf(20L), only.getModificationDate());

        // a second reference of the same user: two rows share the id, so no single one is found
        assertTrue(repository.save(reference(repository, "issue-2", 30L)));
        assertEquals(2, repository.getAll().size());
        assertNull(repository.findOneById("app#user"));

        // Deleting the issue-1 row succeeds once, a second delete of the same row reports false,
        // and saving null returns false instead of throwing.
        assertTrue(repository.delete(only));
        assertFalse(repository.delete(only));
        assertFalse(repository.save(null));
        // With one row left under app#user, the single lookup works again and finds issue-2.
        assertEquals("issue-2", repository.findOneById("app#user").getRefId());
    }

    @Test
    public void applicationCachesKeepTheSynchronizationDate() {
        Repository<IApplicationCaches> repository = new Repository.ApplicationCachesRepository(database, new ApplicationCachesMapper());
        IApplicationCaches caches = repository.create();
        caches.setAppId("app");
        caches.setUserId("user");
        caches.setSynchronizationDate(1234L);

        assertTrue(repository.save(caches));
        // The synchronisation date comes back as the same Long through the app#user id.
        assertEquals(Long.valueOf(1234L), repository.findOneById("app#user").getSynchronizationDate());
    }
}
