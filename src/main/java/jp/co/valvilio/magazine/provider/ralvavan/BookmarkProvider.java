/*
 * Supplies bookmarks by reading the current user's annotations from a local annotation store in a
 * single CACHED call, grouping them by issue id, and joining each with its issue fetched through
 * IssueProvider. Removal passes the bookmark's delete key to the store's setAnnotations and then
 * starts an annotation sync for the user. The store and the user login both come from the
 * application context.
 */
package jp.co.valvilio.magazine.provider.ralvavan;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

import app.annotation.AnnotationManager;
import app.annotation2.AnnotationStore;
import app.reader2.AnnotationSync;
import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.model.Bookmark;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.provider.LoadListener;

public class BookmarkProvider extends AbstractSyncProvider<IAnnotation, Bookmark, Bookmark> {

    private static BookmarkProvider instance;

    /**
     * Created together with the instance, so the first getInstance needs the application context
     * to be available.
     */
    private AnnotationStore bookmarkStore = new AnnotationManager(MagazineApplication.getAppContext());

    /**
     * Created lazily. Because the method is synchronized, concurrent first calls share one
     * instance.
     */
    public synchronized static BookmarkProvider getInstance() {
        if (instance == null) {
            instance = new BookmarkProvider();
        }
        return instance;
    }

    @Override
    protected void loadAll(LoadListener<List<IAnnotation>> callback) {
        // The login is read on every load, so a change of user takes effect at the next load.
        String userName = KioskKitController.getInstance(MagazineApplication.getAppContext()).getUserLogin();

        List<IAnnotation> list = bookmarkStore.getAnnotations(userName);
        callback.onLoaded(list, LoadListener.LoadStatus.CACHED, null);
    }

    @Override
    protected void deleteRemote(Bookmark key) {
        bookmarkStore.setAnnotations(key.getDeleteKey());
        syncBookmarks();
    }

    /**
     * Starts a new AnnotationSync for the logged-in user on each call. deleteRemote calls it after
     * every removal.
     */
    public void syncBookmarks() {
        AnnotationSync updater = new AnnotationSync(MagazineApplication.getAppContext());
        updater.setUserId(KioskKitController.getInstance(MagazineApplication.getAppContext()).getUserLogin());
        updater.startSync(null);
    }

    @Override
    protected String getIssueKey(Issue issue) {
        return issue.getId();
    }

    @Override
    protected void fetchIssues(List<String> issueIds, final LoadListener<List<Issue>> callback) {
        IssueProvider.getInstance().fetchIssuesByIds(issueIds, callback);
    }

    @Override
    protected Bookmark toRemData(IAnnotation annotation, Issue issue) {
        // Each bookmark gets a new Issue built from the fetched one, not the fetched object
        // itself.
        return new Bookmark(new Issue(issue), annotation);
    }

    @Override
    protected String getGroupKey(IAnnotation item) {
        return item.getIssueId();
    }

    @Override
    protected boolean isSameKey(Bookmark item, Bookmark key) {
        // Item and key are both Bookmarks, so matching uses the bookmark's own isEqual.
        return item.isEqual(key);
    }
}
