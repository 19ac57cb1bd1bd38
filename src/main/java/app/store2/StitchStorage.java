/*
 * Gives access to the Stitch DAOs, which are all built on the connection source of one
 * StitchDatabaseHelper owned by this object. Each getter creates its DAO on the first call, keeps
 * it in a field and returns that same instance afterwards. getDaos calls those getters to collect
 * ten of the DAOs in one list. Each getter's return type is an interface from app.data.dao, while
 * the object it builds is a class from the dao package.
 */
package app.store2;

import android.content.Context;

import app.data.dao.BookmarkDao;
import app.data.dao.ArticleDao;
import app.data.dao.ChapterDao;
import app.data.dao.DownloadDao;
import app.data.dao.HighlightDao;
import app.data.dao.KeyedDao;
import app.data.dao.NoteDao;
import app.data.dao.PageDao;
import app.data.dao.PublicationDao;
import app.data.dao.ReferenceDao;
import app.data.dao.SectionDao;
import app.data.dao.ThumbnailDao;
import dao.StitchAnchorDao;
import dao.StitchAssetDao;
import dao.StitchDao;
import dao.StitchFrameDao;
import dao.StitchLayerDao;
import dao.StitchMarkerDao;
import dao.StitchPropertyDao;
import dao.StitchRuleDao;
import dao.StitchSlotDao;
import dao.StitchStyleDao;
import dao.StitchTagDao;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lazily creates the Stitch DAOs and gives access to them.
 */

public class StitchStorage {
    /**
     * Created once in the constructor; every DAO made here shares its connection source.
     */
    private final StitchDatabaseHelper helper;

    private PublicationDao configDao;
    private ChapterDao sessionDao;
    private SectionDao statsDao;

    /**
     * Filled on the first getDaos call and reused after that.
     */
    private List<KeyedDao> daos;

    private DownloadDao bookmarkDao;
    private BookmarkDao contentDao;
    private ThumbnailDao pageDao;
    private PageDao tagDao;
    private ReferenceDao downloadDao;
    private NoteDao issueDao;
    private HighlightDao mediaDao;
    private ArticleDao articleDao;

    /**
     * Only the helper is made here; no DAO exists until its getter runs.
     */
    public StitchStorage(Context context) {
        helper = new StitchDatabaseHelper(context);
    }

    /**
     * Builds a StitchDao on the first call and returns the cached one afterwards; the other
     * getters follow the same pattern.
     */
    public PublicationDao getConfigDao() {
        if (configDao == null) {
            configDao = new StitchDao(helper.getConnectionSource());
        }
        return configDao;
    }

    public ChapterDao getSessionDao() {
        if (sessionDao == null) {
            sessionDao = new StitchPropertyDao(helper.getConnectionSource());
        }
        return sessionDao;
    }

    public SectionDao getStatsDao() {
        if (statsDao == null) {
            statsDao = new StitchLayerDao(helper.getConnectionSource());
        }
        return statsDao;
    }

    /**
     * Creates any of the ten DAOs not yet built, in this order: article, session, content, page,
     * tag, download, issue, media, stats, bookmark. The DAO from getConfigDao is not included.
     * Each added type must be a KeyedDao for add to compile. The cached list is mutable, so a
     * caller's change is seen by later callers, and CopyOnWriteArrayList lets it be iterated while
     * it changes.
     */
    public List<KeyedDao> getDaos() {
        if (daos == null) {
            daos = new CopyOnWriteArrayList<>();
            daos.add(getArticleDao());
            daos.add(getSessionDao());
            daos.add(getContentDao());
            daos.add(getPageDao());
            daos.add(getTagDao());
            daos.add(getDownloadDao());
            daos.add(getIssueDao());
            daos.add(getMediaDao());
            daos.add(getStatsDao());
            daos.add(getBookmarkDao());
        }
        return daos;
    }

    public ThumbnailDao getPageDao() {
        if (pageDao == null) {
            pageDao = new StitchMarkerDao(helper.getConnectionSource());
        }
        return pageDao;
    }

    public HighlightDao getMediaDao() {
        if (mediaDao == null) {
            mediaDao = new StitchFrameDao(helper.getConnectionSource());
        }
        return mediaDao;
    }

    public NoteDao getIssueDao() {
        if (issueDao == null) {
            issueDao = new StitchAnchorDao(helper.getConnectionSource());
        }
        return issueDao;
    }

    public BookmarkDao getContentDao() {
        if (contentDao == null) {
            contentDao = new StitchStyleDao(helper.getConnectionSource());
        }
        return contentDao;
    }

    public PageDao getTagDao() {
        if (tagDao == null) {
            tagDao = new StitchAssetDao(helper.getConnectionSource());
        }
        return tagDao;
    }

    public DownloadDao getBookmarkDao() {
        if (bookmarkDao == null) {
            bookmarkDao = new StitchTagDao(helper.getConnectionSource());
        }
        return bookmarkDao;
    }

    public ArticleDao getArticleDao() {
        if (articleDao == null) {
            articleDao = new StitchRuleDao(helper.getConnectionSource());
        }
        return articleDao;
    }

    public ReferenceDao getDownloadDao() {
        if (downloadDao == null) {
            downloadDao = new StitchSlotDao(helper.getConnectionSource());
        }
        return downloadDao;
    }
}
