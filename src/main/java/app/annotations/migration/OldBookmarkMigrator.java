/*
 * Copies each issue's bookmarks and notes from the legacy bookmark database into the annotation
 * database, then deletes the legacy database. migrate does anything only when that database file
 * exists. For each issue it saves one BOOKMARK annotation per bookmark and one NOTE annotation per
 * note, then one ReferenceCache entry keyed by the issue id and the app's package name. The delete
 * runs only after the loop, so an exception thrown by a save leaves the old file in place.
 */
package app.annotations.migration;

import android.content.Context;

import com.ralvavan.dp.reader.annotations.oldbookmarks.model.Bookmark;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkNote;
import com.ralvavan.dp.reader.model.annotations.AnnotationRepositoryFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.BaseAnnotation;
import com.ralvavan.dp.reader.model.annotations.ReferenceCache;
import com.ralvavan.dp.reader.model.annotations.RepositoryProvider;

import java.util.List;

import app.annotation.db.AnnotationDatabase;
import app.bookmarks.BookmarkDatabaseHelper;
import app.reader.stats.StringRes;

public class OldBookmarkMigrator {

    public static void migrate(Context context) {

        // With the legacy file deleted at the end, a second call finds nothing here and does not
        // import the same records again.
        if (BookmarkDatabaseHelper.databaseExists(context)) {

            List<BookmarkIssue> issues = BookmarkDatabaseHelper.getInstance(context).getBookmarkDao().queryAll();

            AnnotationDatabase annotationDatabase = AnnotationDatabase.getInstance(context);
            // A single provider over the annotation database serves every save in the loops below.
            RepositoryProvider repositoryFactory = new AnnotationRepositoryFactory(annotationDatabase);

            // Read once, so every record written in this run carries the same creation and
            // modification time.
            long now = System.currentTimeMillis();
            for (BookmarkIssue issue: issues) {
                for (Bookmark bookmark: issue.getBookmarks()) {
                    BaseAnnotation annotation = new BaseAnnotation();
                    annotation.setType(AnnotationTypeEnum.BOOKMARK);
                    // Path is articleId/pageId/0 with the last segment fixed at 0; article 12,
                    // page 3 gives "12/3/0".
                    annotation.setPath(String.format("%d/%d/0",
                            bookmark.getArticleId(),
                            bookmark.getPageId()));
                    annotation.setTitle(bookmark.getTitle());
                    annotation.setIssueId(issue.getIssueId());
                    annotation.setModificationDate(now);
                    annotation.setCreationDate(now);
                    annotation.setUserId("");
                    repositoryFactory.getAnnotationRepository().save(annotation);
                }

                // Restarts for each issue, so note titles are numbered from 1 within each issue.
                int index = 0;
                for (BookmarkNote note: issue.getBookmarkNotes()) {
                    index++;
                    BaseAnnotation annotation = new BaseAnnotation();
                    annotation.setType(AnnotationTypeEnum.NOTE);
                    annotation.setPath(String.format("%d/%d/0",
                            note.getArticleId(),
                            note.getPageId()));
                    // Legacy notes carry no title, so one is built from the localized note label
                    // plus the 1-based position; the second note of an issue gets the label
                    // followed by " 2".
                    annotation.setTitle(context.getResources().getString(StringRes.note) + " " + index);
                    annotation.setNote(note.getText());
                    annotation.setIssueId(issue.getIssueId());
                    annotation.setModificationDate(now);
                    annotation.setCreationDate(now);
                    annotation.setUserId("");
                    repositoryFactory.getAnnotationRepository().save(annotation);
                }

                // Written once per issue, even when the issue had no bookmarks and no notes.
                ReferenceCache refs = new ReferenceCache();
                refs.setModificationDate(now);
                refs.setAppId(context.getApplicationContext().getPackageName());
                refs.setRefId(issue.getIssueId());
                repositoryFactory.getReferenceCachesRepository().save(refs);
            }

            // Delete database file that no more used while all objects are saved
            BookmarkDatabaseHelper.deleteDatabase(context);
        }
    }
}
