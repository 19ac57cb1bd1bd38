/*
 * Turns reader actions into statistics events and sends each as a task, one per registered stats
 * factory, and passes reads, sublayouts, links, events, podcasts and videos on to listeners.
 * registerFactory fills the factories keyed by type; while at least one exists and the static
 * enabled flag is set, read and sublayout calls open a current entry that gets its duration when
 * ended, and link, event, media and content-view calls dispatch one-off entries. Task results come
 * back through two listeners that queue deferred failures in a pending queue, loaded from the
 * private statistics.stat file at startup, and a successful task re-posts that queue.
 */
package app.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsFactory;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import app.R;

public class StatsController {

    /**
     * The open timed entry; its date is the start used for the "dur" extra when it is finished.
     */
    private StatsEvent currentEntry;
    private String currentSection, sessionId;
    private Context context;
    private TasksManager tasksManager;
    private ConcurrentLinkedQueue<HashMap<String, Object>> pendingStats;
    /**
     * One BaseStats per stats type; dispatchStat makes one task per key, and an empty array makes
     * isActive false.
     */
    private SparseArray<BaseStats> factories = new SparseArray<BaseStats>();
    private CopyOnWriteArrayList<StatsListener> listeners;
    private static String appKey;
    /**
     * Global switch read by isActive; when false, no entries are made or sent, but listeners are
     * still notified.
     */
    public static boolean enabled = true;
    private static StatsController instance;

    /**
     * Creates the single instance on the first call; later calls return it and ignore their
     * context argument.
     */
    public static StatsController getInstance(Context context) {
        if (instance == null) {

            instance = new StatsController(context);
        }
        return instance;
    }

    public StatsController(Context context) {

        this.context = context;
        this.tasksManager = new TasksManager();
        this.sessionId = "";

        // Must run before the size check, since pendingStats stays null until loadStore sets it.
        loadStore();

        if (pendingStats.size() > 0) {
            flushPending();
        }

        listeners = new CopyOnWriteArrayList<StatsListener>();

        // Each name must be a class with a public no-argument constructor; it is built by
        // reflection and registered under the type it reports. A name that fails to load, build or
        // cast is logged and skipped, so the remaining names still register.
        String[] factoriesNames = context.getResources().getStringArray(R.array.dpstats_factories);

        if (factoriesNames != null) {
            for (String className : factoriesNames) {
                try {
                    StatsFactory statsFactory = (StatsFactory) Class.forName(className).getConstructor().newInstance();
                    StatsFactory.register(statsFactory.getStatsType(), statsFactory);
                } catch (Exception ex) {
                    Log.e("ReaderActivity", "Problem loading this Analytics controller (" + className + "), did you link your app against it? (it's probably in 'com.ralvavan:afdpstats')");
                }
            }
        }
    }

    private void notifyRead(String anchor, String data, String dimension) {

        for (StatsListener listener : listeners) {
            listener.onRead(this, anchor, data, dimension);
        }
    }

    private void notifySublayout(String data) {

        for (StatsListener listener : listeners) {
            listener.onSublayout(this, data);
        }
    }

    private void notifyPodcast(String url, long time, double width, String image) {

        for (StatsListener listener : listeners) {
            listener.onPodcast(this, url, time, width, image);
        }
    }

    private void notifyLink(String name, String data) {

        for (StatsListener listener : listeners) {
            listener.onLink(this, name, data);
        }
    }

    private void notifyEvent(StatsEventType type, String data) {

        for (StatsListener listener : listeners) {
            listener.onEvent(this, type, data);
        }
    }

    private void notifyVideo(String url, long time, double width, String image) {

        for (StatsListener listener : listeners) {
            listener.onVideo(this, url, time, width, image);
        }
    }

    /**
     * Builds a task with a null entry from each factory and calls prepare on it, then drops the
     * context and the instance so the next getInstance builds a fresh controller.
     */
    public static void release() {

        StatsController statsController = StatsController.instance;
        if (statsController != null) {

            int count = statsController.factories.size();

            for (int i = 0; i < count; i++) {
                int key = statsController.factories.keyAt(i);
                StatsTask task = StatsFactory.create(statsController.context, key, null, statsController.factories.get(key));
                if (task != null) {
                    task.prepare();
                }
            }

            StatsController.instance.context = null;
        }
        StatsController.instance = null;
    }

    /**
     * Only deferred tasks have their parameters kept for a later retry; the parameters of other
     * failed tasks are dropped.
     */
    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {
        @Override
        public void performed(Object sender, EventArgs<Exception> arg) {
            StatsTask task = (StatsTask) sender;
            if (task.isDeferred()) {
                pendingStats.add(task.buildParameters());
            }
        }
    };

    /**
     * A true result counts as a successful send and triggers a re-post of everything pending. On
     * false, a deferred task's parameters are queued, with any non-null "cn" value replaced by
     * "offline".
     */
    GenericEvent<Boolean> completeListener = new GenericEvent<Boolean>() {
        @Override
        public void performed(Object sender, EventArgs<Boolean> arg) {
            StatsTask task = (StatsTask) sender;
            if (arg.getValue()) {
                flushPending();
            } else if (task.isDeferred()) {
                HashMap<String, Object> params = task.buildParameters();
                if (params.get("cn") != null) {
                    params.put("cn", "offline");
                }
                pendingStats.add(params);
            }
        }
    };

    /**
     * Posts one task for this entry per registered factory type, each with both listeners
     * attached. Example: factories under types 1 and 3 give two tasks for one entry.
     */
    private void dispatchStat(StatsEvent entry) {

        int count = factories.size();

        for (int i = 0; i < count; ++i) {

            int key = factories.keyAt(i);

            Task task = StatsFactory.create(context, key, entry, factories.get(key));

            if (task == null) {
                Log.d("StatsController", "Can't create StatOperation from factories for: " + entry);
                return;
            }

            task.addWeakCompleteListener(completeListener);
            task.addWeakExceptionListener(exceptionListener);
            tasksManager.post(task);
        }
    }

    /**
     * Deletes the stored file and starts a fresh queue without touching the old queue object,
     * which flushPending relies on.
     */
    public void clearStore() {
        context.deleteFile("statistics.stat");
        pendingStats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
    }

    /**
     * A new entry starts only when value differs from the current pattern, so repeating the same
     * value keeps the running entry and its start time. Example: reading "a" then "b" finishes "a"
     * with its duration and opens "b" with the extra out = "a". Listeners are notified in every
     * case, with a null data turned into "".
     */
    public void readPage(String value, String anchor, String data) {

        if (data == null) {
            data = "";
        }

        if (isActive()) {
            if (currentEntry == null || !currentEntry.getPattern().equals(value)) {
                String previousPattern = null;

                if (currentEntry != null) {
                    previousPattern = currentEntry.getPattern();
                }

                // Sends the previous entry before it is replaced; with no current entry,
                // finishEntry does nothing.
                endCurrentEntry();

                currentEntry = new StatsEvent();
                currentEntry.setUserName(appKey);
                currentEntry.setStoreId(sessionId);
                currentEntry.setIssueId(currentSection);
                currentEntry.setPattern(value);
                currentEntry.setTitle(data);
                currentEntry.setUrlTemplate(anchor);
                currentEntry.setDate(new Date());
                currentEntry.setEventType(StatsEventType.READ);

                // No "out" extra for the first page after a reset, or when the old pattern was
                // empty.
                if (!TextUtils.isEmpty(previousPattern)) {
                    HashMap<String, Object> extras = new HashMap<String, Object>();
                    extras.put("out", previousPattern);
                    currentEntry.setExtras(extras);
                }
            }
        }

        notifyRead(value, anchor, data);
    }

    /**
     * Only non-empty data creates an entry. It replaces currentEntry without finishing the old
     * one, and takes currentEntry's pattern when there is one.
     */
    public void enterSublayout(String data) {

        if (isActive() && !TextUtils.isEmpty(data)) {

            StatsEvent entry = new StatsEvent();
            entry.setUserName(appKey);
            entry.setStoreId(sessionId);
            entry.setIssueId(currentSection);
            if (currentEntry != null) {
                entry.setPattern(currentEntry.getPattern());
            }
            entry.setUrlTemplate(data);
            entry.setDate(new Date());
            entry.setEventType(StatsEventType.SUBLAYOUT);
            currentEntry = entry;
        }

        notifySublayout(data);
    }

    public void trackPodcast(String url, long time, double width, String image) {

        trackMedia(url, StatsEventType.PODCAST, time, width, image);
        notifyPodcast(url, time, width, image);
    }

    public void trackContentView(String data) {

        if (isActive()) {
            StatsEvent entry = new StatsEvent();
            entry.setUserName(appKey);
            entry.setStoreId(sessionId);
            entry.setDate(new Date());
            entry.setEventType(StatsEventType.CONTENT_VIEW);
            entry.setPattern(data);

            this.dispatchStat(entry);
        }
    }

    /**
     * A type of 0 means reset. Any other type ends the running entry, and a different section
     * clears all factories first, so factories only add up within one section. A type already
     * present gets its BaseStats replaced. Example: section "s1" with type 2, then "s1" with type
     * 5, keeps both; then "s2" with type 2 leaves only type 2.
     */
    public void registerFactory(String currentSection, BaseStats baseStats) {

        if (baseStats.getType() != 0) {

            endCurrentEntry();

            if (this.currentSection == null || !this.currentSection.equals(currentSection)) {
                factories.clear();
                this.currentSection = currentSection;
            }

            factories.put(baseStats.getType(), baseStats);
        } else {
            reset();
        }
    }

    /**
     * With no stored file, pendingStats becomes an empty queue. If the read fails, pendingStats
     * keeps its earlier value, or becomes an empty queue if it had none.
     */
    public void loadStore() {

        if (!context.getFileStreamPath("statistics.stat").exists()) {
            pendingStats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
            return;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {

            fis = context.openFileInput("statistics.stat");
            ois = new ObjectInputStream(fis);

            pendingStats = (ConcurrentLinkedQueue<HashMap<String, Object>>) ois
                    .readObject();

        } catch (ClassNotFoundException e) {

            e.printStackTrace();

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (StreamCorruptedException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            // The finally block runs on every path, including uncaught exceptions, so pendingStats
            // is not left null.
            if (pendingStats == null) {
                pendingStats = new ConcurrentLinkedQueue<HashMap<String, Object>>();
            }

            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                Log.e("DPStats", "Can not store data");
            }
        }
    }

    /**
     * Only while active; when inactive, currentEntry is kept and nothing is sent.
     */
    public void endCurrentEntry() {

        if (isActive()) {
            finishEntry(currentEntry);
            currentEntry = null;
        }
    }

    /**
     * Needs a current entry even when entry is another object, and measures the duration from
     * currentEntry's date rather than entry's. Example: a current entry dated at 1000 ms and
     * finished at 6000 ms gives "dur" = 5000. Existing extras such as "out" are kept alongside it.
     */
    public void finishEntry(StatsEvent entry) {

        if (currentEntry != null && entry != null && isActive()) {
            long dur = new Date().getTime() - currentEntry.getDate().getTime();
            HashMap<String, Object> extras = entry.getExtras();

            if (extras == null) {
                extras = new HashMap<String, Object>();
                entry.setExtras(extras);
            }

            extras.put("dur", dur);

            dispatchStat(entry);
        }
    }

    /**
     * Link entries carry the current page pattern and store the link name under "link";
     * currentEntry is left unchanged.
     */
    public void trackLink(String name, String data) {

        if (isActive()) {
            StatsEvent entry = new StatsEvent();
            entry.setUserName(appKey);
            entry.setStoreId(sessionId);
            entry.setIssueId(currentSection);
            if (currentEntry != null) {
                entry.setPattern(currentEntry.getPattern());
            }
            entry.setUrlTemplate(data);
            entry.setDate(new Date());
            entry.setEventType(StatsEventType.LINK);
            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("link", name);
            entry.setExtras(extras);
            dispatchStat(entry);
        }

        notifyLink(name, data);
    }

    // Re-posts the stats that could not be sent earlier
    public void flushPending() {

        if (pendingStats.size() > 0) {
            // The iterator is taken before clearStore swaps in a new queue, so it walks the old
            // entries, while any new failures from these tasks go into the fresh queue rather than
            // the one being read.
            Iterator<HashMap<String, Object>> iterator = pendingStats.iterator();
            clearStore();
            while (iterator.hasNext()) {

                Task task = StatsFactory.createFromMap(context, iterator.next());
                task.addWeakCompleteListener(completeListener);
                task.addWeakExceptionListener(exceptionListener);
                tasksManager.post(task);
            }
        }
    }

    public void trackEvent(StatsEventType type, String data) {

        if (isActive()) {
            StatsEvent entry = new StatsEvent();
            entry.setUserName(appKey);
            entry.setStoreId(sessionId);
            entry.setIssueId(currentSection);
            if (currentEntry != null) {
                entry.setPattern(currentEntry.getPattern());
            }
            entry.setUrlTemplate(data);
            entry.setDate(new Date());
            entry.setEventType(type);

            dispatchStat(entry);
        }

        notifyEvent(type, data);
    }

    /**
     * Ends the running entry before clearing factories, because once they are cleared isActive is
     * false and the entry could not be sent.
     */
    public void reset() {

        endCurrentEntry();
        factories.clear();
        currentSection = null;
    }

    /**
     * Unlike the other trackers, this sets no user name or store id. media goes under "media",
     * duration under "dur" and sound under "rat", and resolution becomes the URL template;
     * trackPodcast and trackVideo pass width and image into the last two.
     */
    public void trackMedia(String media, StatsEventType type, long duration, double sound, String resolution) {

        if (isActive()) {
            StatsEvent entry = new StatsEvent();

            entry.setIssueId(currentSection);
            if (currentEntry != null) {
                entry.setPattern(currentEntry.getPattern());
            }
            entry.setUrlTemplate(resolution);
            entry.setDate(new Date());
            entry.setEventType(type);
            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("dur", duration);
            extras.put("rat", sound);
            extras.put("media", media);
            entry.setExtras(extras);
            dispatchStat(entry);
        }
    }

    public void trackVideo(String url,long time, double width, String image) {

        trackMedia(url, StatsEventType.VIDEO, time, width, image);
        notifyVideo(url, time, width, image);
    }

    public boolean isActive() {

        if (enabled && factories != null && factories.size() > 0) {
            return true;
        }
        return false;
    }

}
