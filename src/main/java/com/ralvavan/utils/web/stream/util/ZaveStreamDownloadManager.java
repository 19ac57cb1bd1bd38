/*
 * Queues file paths by page id and downloads the ones that are missing locally on a low-priority
 * background thread. The queues are filled once in the constructor. They come from a read-only
 * files.db in the destination folder if it opens and answers a version query, and otherwise from
 * the names in the remote zip's local file headers. The Manager thread repeatedly takes a path
 * from next(), which prefers the current page index. When a file is missing, it opens and
 * immediately closes a stream for it through InputStreamFactory. Work begins only after launch(),
 * is paused and resumed by start()/stop() and connectivity updates, and ends for good with
 * cancel().
 */
package com.ralvavan.utils.web.stream.util;

import android.database.Cursor;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface.Priority;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.model.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class ZaveStreamDownloadManager implements Observer {

    /**
     * Sentinel positions for add(): FIRST puts the path at the head of its page's list and LAST
     * appends it; any other value is used as a list index.
     */
    public final static int FIRST = -1;
    public final static int LAST  = -2;

    /**
     * These are files with no dependency row; they are queued on page 0.
     */
    private final static String SELECT_OTHER_FILES = "select * from file where id not in (select fileid from dependency)";
    /**
     * Rows are ordered by page, then priority, so appending with LAST keeps each page's list in
     * priority order.
     */
    private static final String SELECT_FILES_PER_PAGE = "select zavePageId, priority, path, offset, length from Page inner join Dependency on Page.id = Dependency.pageId inner join File on Dependency.fileId = File.id Order by zavePageId, priority";
    private static final String SELECT_VERSION = "select version from Info";
    private ZaveStreamManager _zsm;
    /**
     * Maps a page id to its pending paths; an entry is removed when its list empties, so an empty
     * map means nothing is left to fetch.
     */
    private ConcurrentHashMap<Integer, LinkedList<String>> _pagesAndContent;
    /**
     * The page that next() serves first; it is changed only through setPageIndex().
     */
    private AtomicInteger _pageIndex;
    private AtomicBoolean _launched = new AtomicBoolean(false);
    private Manager _manager;
    private AtomicBoolean _run;
    /**
     * This is set only by the database loader, so after the zip-header fallback update() ignores
     * connectivity and stop() skips its integrity pass.
     */
    private boolean _initialized = false;


    private static final String LOG_TAG = "ZSDM";
    
    static {
        // Loads the native library that backs the org.sqlite.database classes before any DbLoader
        // opens a database.
        System.loadLibrary("sqliteX");
    }

    public class DbLoader {

        private SQLiteDatabase _database;
        private String _dbName;

        public DbLoader(String dbName) {
            _dbName = dbName;
        }

        private boolean checkDataBase() {
            File dbFile = new File(_dbName);
            return dbFile.exists();
        }

        /**
         * Appends page-0 files first, then each page's files, all with LAST. The database is
         * closed with the last cursor, so this runs once per loader.
         */
        public void bindData(ZaveStreamDownloadManager zsdm) {
            Cursor cursor = null;

            try {
                // Puts files which don't have dependency first
                cursor = _database.rawQuery(SELECT_OTHER_FILES, new String[0]);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    zsdm.add(0, path, LAST);
                    cursor.moveToNext();
                }
                // Fills the content of each page
                cursor = _database.rawQuery(SELECT_FILES_PER_PAGE, new String[0]);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int zavePageId = cursor.getInt(cursor.getColumnIndex("zavePageId"));
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    zsdm.add(zavePageId, path, LAST);
                    cursor.moveToNext();
                }
                // This is reached only after both queries have been fully read.
                _initialized = true;
            } catch (Exception e) {
                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Database 'file.db' not found", e);
            } finally {

                if (cursor != null) {
                    cursor.close();
                    closeDatabase();
                }
            }
        }

        /**
         * Runs the version query only to prove the Info table exists; the result is not read.
         * Failure is rethrown so openDatabase() reports the database as unusable.
         */
        public void checkDatabaseVersion() {
            Cursor cursor = null;
            try {
                cursor = _database.rawQuery(SELECT_VERSION, new String[0]);
                _initialized = true;
            } catch (Exception e) {
                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Wrong Version of Database", e);
                throw e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Returns false when the file is absent or opening or the version check throws; _database
         * is then null and load() falls back to zip headers.
         */
        public boolean openDatabase() {
            try {
                if (checkDataBase()) {
                    _database = SQLiteDatabase.openDatabase(_dbName, null,
                            SQLiteDatabase.OPEN_READONLY);
                    checkDatabaseVersion();
                } else {
                    throw new FileNotFoundException(_dbName + " file not exists");
                }
            } catch (Exception e) {
                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
                _database = null;
            }

            if (_database == null)
                return false;

            return true;
        }

        public void closeDatabase() {
            _database.close();

        }

    }

    /**
     * Constructor of ZaveStreamDownloadManager
     * 
     * @param zsm
     */
    public ZaveStreamDownloadManager(ZaveStreamManager zsm) {
        _zsm = zsm;
        _pagesAndContent = new ConcurrentHashMap<Integer, LinkedList<String>>();
        _pageIndex = new AtomicInteger(0);
        // Must follow creation of _pagesAndContent, because loading calls add(), which writes into
        // that map.
        load();
        _run = new AtomicBoolean(false);
        // Created but not started; start() starts it, or a fresh one.
        _manager = new Manager();
    }

    /**
     * Sleeps in 100 ms steps while paused. When running, it drains next() until the queue is
     * exhausted, then returns, which ends the thread; start() replaces a dead thread.
     */
    private class Manager extends Thread {

        AtomicBoolean _interrupt = new AtomicBoolean(false);

        @Override
        public void run() {
            try {
                super.run();
                while (!_interrupt.get()) {
                    if (_run.get()) {
                        final String path = ZaveStreamDownloadManager.this.next();
                        // next() returns null when no page has paths left, having already called
                        // stop(false).
                        if (path == null)
                            return;
                        String destination = _zsm.getZaveDestination();
                        File file = new File(destination + File.separator + path);
                        // Rejects paths that resolve outside the destination; they are logged and
                        // dropped, not retried.
                        if (!isInsideDestination(destination, file)) {
                            Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Entry outside destination : " + path);
                            continue;
                        }
                        // A null stream from the factory shows up as a NullPointerException from
                        // close() and is logged as a lost connection.
                        if (!file.exists()) {
                            InputStream is = InputStreamFactory.getInstance().createInputStream(file.getPath());
                            try {
                                is.close();
                            } catch (NullPointerException e) {
                                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Connection Lost", e);
                            } catch (Exception e) {
			    	    Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
			    }
                        }
                    } else {
                        Thread.sleep(100);
                    }
                }
            } catch (Exception e) {
                // Any other exception, including IOException from resolving canonical paths, ends
                // the thread.
                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links. For destination "/data/z" and path "../x" the file
     * is "/data/x", which fails the "/data/z/" prefix. The trailing separator stops "/data/zz"
     * from matching. An empty destination means the root.
     */
    private static boolean isInsideDestination(String destination, File file) throws IOException {
        File base = new File(destination.isEmpty() ? File.separator : destination);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Loads data from files.db, or from the remote zip headers if the database can't be opened
     */
    public void load() {
        String destPath = _zsm.getZaveDestination();
        DbLoader dbLoader = new DbLoader(destPath + File.separator + "files.db");
        if (dbLoader.openDatabase()) {
            dbLoader.bindData(this);
        } else {
            // The zip-header fallback queues everything on page 0.
            bindData(this);
        }

    } // Fin de la fonction load()
    
   /**
    * Associates values to the content hashMap
    * @param zdm
    */
    public void bindData( ZaveStreamDownloadManager zdm){
 	   try{
 		   for(FileHeader i : _zsm.getRemoteZip().getZipModel().getLocalFileHeaderList()){
 			   zdm.add(0, i.getFileName(), LAST);
 		   }
 	   }
 	   catch(IOException e){
 		   Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error :  ", e);
 	   }
    }

    public void add(int pageId, String content, int index) {
        LinkedList<String> linkedList = null;
        // The list for a page is created on its first add.
        if ((linkedList = _pagesAndContent.get(pageId)) == null) {
            _pagesAndContent.put(pageId, linkedList = new LinkedList<String>());
        }

        if (index == FIRST)
            linkedList.addFirst(content);
        else if (index == LAST)
            linkedList.add(content);
        else
            linkedList.add(index, content);
    }

    /**
     * Takes the head of the current page's list if that page is queued. Otherwise it scans page
     * ids upward from it, wrapping to 0 past the highest id in the key snapshot. With keys {0,3,7}
     * and page 5 it checks 5 and 6, then takes from 7; with page 9 it restarts at 0. _pageIndex
     * itself is not advanced.
     */
    public String next() {
        TreeSet<Integer> keys = new TreeSet<Integer>(_pagesAndContent.keySet());
        int pageIndex = _pageIndex.get();
        String result = null;
        if (!keys.isEmpty()) {
            if (keys.contains(pageIndex)) {
                LinkedList<String> list = _pagesAndContent.get(pageIndex);
                result = list.poll();
                if (list.isEmpty()) {
                    _pagesAndContent.remove(pageIndex);
                }
            } else {
                while (result == null) {
                    // Wraps the scan after the highest page id queued when this call began, then
                    // restarts at 0.
                    if (pageIndex > keys.last())
                        pageIndex = 0;

                    LinkedList<String> currentContent = _pagesAndContent.get(pageIndex);
                    if (currentContent == null) {
                        pageIndex++;
                        continue;
                    }
                    // An empty list is removed and the same id is read again; it is now absent, so
                    // the scan moves on.
                    if (currentContent.isEmpty()) {
                        _pagesAndContent.remove(pageIndex);
                        continue;
                    }

                    result = currentContent.pollFirst();

                    if (currentContent.isEmpty()) {
                        _pagesAndContent.remove(pageIndex);
                    }

                }

            }
        } else {
            stop(false);
        }

        return result;
    }

    public void setPageIndex(int pageIndex) {
        if (_pageIndex.get() != pageIndex) {
            _pageIndex.set(pageIndex);
        }
    }

    public void start() {
        // start() does nothing before launch() or while already running. A thread whose run() has
        // returned cannot be restarted, hence a new Manager.
        if (!_run.get() && _launched.get()) {
            if (!_manager.isAlive()) {
                _manager = new Manager();
                _manager.setPriority(Thread.MIN_PRIORITY);
                _manager.start();
            }

            _run.set(true);
        }
    }

    public void stop(boolean force) {
        // Only an unforced stop on a drained, initialized queue runs the integrity pass. It opens
        // a stream for each path checkDownloadIntegrity() reports, then marks the download
        // complete if a second check finds none.
        if ((_pagesAndContent.isEmpty() && _initialized && !force)) {
            List<String> localFiles = _zsm.checkDownloadIntegrity();
            if (!localFiles.isEmpty()) {
                for (String path : localFiles) {
                    // The retry loop quits early once _run has been cleared elsewhere.
                    if (!force && _run.get()) {
                        InputStream is = InputStreamFactory.getInstance().createInputStream(new File(path));
                        if(is!=null){
                            try {
                                is.close();
                            } catch (IOException e) {
                                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error :  ", e);
                            }
                        }
                    } else
                        break;
                }
            }
            if (!force && _zsm.checkDownloadIntegrity().size() == 0)
                _zsm.markAsDownloaded();

        }

        // Every call ends with _run false, which parks the Manager in its sleep loop.
        if (_run.get()) {
            _run.set(false);
        }
    }

    public void launch() {
        // start() requires this flag, so nothing downloads before launch().
        _launched.set(true);
        start();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (_initialized) {
            // The notification data is expected to be a Boolean online flag. Going offline with
            // work queued calls stop(false), which skips the integrity pass because the map is not
            // empty.
            boolean online = (Boolean) data;
            if (online) {
                start();
            } else if (!_pagesAndContent.isEmpty()) {
                stop(false);
            }
        }
    }

    /**
     * Forces a stop without the integrity pass and tells the thread to leave its loop at its next
     * check. The map is then nulled, so add(), next() and stop() cannot be used on this instance
     * afterwards.
     */
    public void cancel() {
        stop(true);
        if (_manager != null) {
            _manager._interrupt.set(true);
            _manager = null;
        }
        if (_zsm != null) {
            _zsm = null;
        }
        _pagesAndContent.clear();
        _pagesAndContent = null;
    }
}
