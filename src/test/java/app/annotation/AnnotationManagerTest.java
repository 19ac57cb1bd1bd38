/*
 * Checks, under Robolectric, that the annotation store filters saved annotations by type, user and
 * issue, and hides them once they are deleted. A helper writes each annotation through the
 * repository that AnnotationRepositoryFactory builds over the AnnotationDatabase instance for the
 * application context. A new AnnotationManager on that same context then reads the rows back, so
 * both sides must reach the same database.
 */
package app.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.AnnotationRepositoryFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.BaseAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.annotation.db.AnnotationDatabase;

@RunWith(RobolectricTestRunner.class)
public class AnnotationManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Saves one annotation with a fixed path and fixed dates, and uses the id as its title too.
     * The assertion stops the test at once if the repository reports a failed save, so later
     * counts never rest on a missing row.
     */
    private void save(String id, AnnotationTypeEnum type, String userId, String issueId) {
        BaseAnnotation annotation = new BaseAnnotation(type);
        annotation.setId(id);
        annotation.setPath("1/2/0");
        annotation.setTitle(id);
        annotation.setUserId(userId);
        annotation.setIssueId(issueId);
        annotation.setCreationDate(1L);
        annotation.setModificationDate(1L);
        assertTrue(new AnnotationRepositoryFactory(AnnotationDatabase.getInstance(context)).getAnnotationRepository().save(annotation));
    }

    @Test
    public void theStoreListsAUsersBookmarksUntilTheyAreDeleted() {
        // Four rows are saved. Three belong to the user whose id holds a quote: two bookmarks on
        // different issues and one note. The fourth is a bookmark of another user on issue-1,
        // which must never show in the first user's lists.
        save("b1", AnnotationTypeEnum.BOOKMARK, "reader'1", "issue-1");
        save("b2", AnnotationTypeEnum.BOOKMARK, "reader'1", "issue-2");
        save("n1", AnnotationTypeEnum.NOTE, "reader'1", "issue-1");
        save("b3", AnnotationTypeEnum.BOOKMARK, "other", "issue-1");
        AnnotationManager store = new AnnotationManager(context);

        // bookmarks only (no note), of this user only; a quote in the id is escaped
        List<IAnnotation> bookmarks = store.getAnnotations("reader'1");
        // Two bookmarks, b1 and b2, come back: the note n1 and the other user's b3 are left out.
        assertEquals(2, bookmarks.size());
        for (IAnnotation bookmark : bookmarks) {
            assertEquals(AnnotationTypeEnum.BOOKMARK, bookmark.getType());
        }
        // Of this user's bookmarks, only b2 is on issue-2.
        assertEquals(1, store.getBookmarks("reader'1", "issue-2").size());
        // Filtering by issue-1 with both types gives b1 and the note n1.
        assertEquals(2, store.queryAnnotations("reader'1", "issue-1",
                new AnnotationTypeEnum[]{AnnotationTypeEnum.BOOKMARK, AnnotationTypeEnum.NOTE}).size());

        // deleting marks the stored rows deleted, so they no longer show
        store.setAnnotations(store.getBookmarks("reader'1", "issue-1"));
        // Once b1 is marked deleted only b2 remains for this user, while b3 of the other user on
        // the same issue still shows.
        assertEquals(1, store.getAnnotations("reader'1").size());
        assertEquals("b2", store.getAnnotations("reader'1").get(0).getId());
        assertEquals(1, store.getAnnotations("other").size());
    }
}
