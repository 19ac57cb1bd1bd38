package jp.co.valvilio.magazine.provider.db;

import android.widget.Toast;

import io.realm.exceptions.RealmError;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.model.db.TrackingPage;
import jp.co.valvilio.magazine.util.AppLogger;

/**
 * Handles the DB operations like saving pages, retrieving and clearing
 */
public class TrackingPageDbProvider extends RealmDbProvider {

    /**
     * Holds the highest id handed out so far. The next page gets this value plus one.
     */
    private AtomicLong idCounter;

    /**
     * Initializes the id counter
     */
    public TrackingPageDbProvider() {
        super();
        // Seeded from the current maximum id. For example, an empty table starts at 0, so the
        // first page gets id 1; a table whose largest id is 41 makes the next page 42.
        Number max = realm.where(TrackingPage.class).max("id");
        idCounter = new AtomicLong(max == null ? 0 : max.longValue());
    }

    /**
     * Save the tracking page into Real db
     */
    public synchronized void saveTrackingPage(TrackingPage trackingPage) {
        try {
            realm.beginTransaction();
            // The id is assigned inside the transaction, so a failed save still uses up that
            // number.
            trackingPage.setId(idCounter.incrementAndGet());
            realm.copyToRealm(trackingPage);

            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            AppLogger.instance.logException(e);
        }
    }

    /**
     * Read first specified number of pages from TrackinPage table
     * @param pageCnt how many page to read
     * @return A zero size array is returned on failure else an array of TrackingPages
     */
    public List<TrackingPage> getTrackingPages(int pageCnt) {
        // Returns at most pageCnt pages, lowest ids first. A pageCnt of 0 or less gives an empty
        // list.
        List<TrackingPage> trackingArr = new ArrayList<TrackingPage>();
        try {
            RealmResults<TrackingPage> errList = realm.where(TrackingPage.class).m("id", Sort.ASCENDING);
            for (int i = 0; i < pageCnt && i < errList.size(); i++) {
                trackingArr.add(errList.get(i));
            }
        } catch (RealmError e) {
            // Out-of-memory errors are shown to the user; any other RealmError is only logged.
            if (isOutOfMemory(e)) {
                showMemoryError();
            } else {
                AppLogger.instance.logError(e.getMessage());
            }
        }
        return trackingArr;
    }

    /**
     * Deletes the Tracking Pages by ids
     *
     * @param idList to be deleted
     */
    public synchronized void deleteByIds(List<Long> idList) {
        // a query without conditions would match every page
        if (idList.isEmpty()) {
            return;
        }
        realm.beginTransaction();

        RealmQuery<TrackingPage> old = realm.where(TrackingPage.class);
        // Conditions are chained one per id, with a separator added before every condition except
        // the first.
        int i = 0;
        for (Long id : idList) {
            if (i > 0) {
                old = old.or();
            }

            old = old.equalTo("id", id);
            i++;
        }
        old.findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Checks the error message beginning
     * @param e is the error object received from RealmDB
     * @return true if out of memory
     */
    private boolean isOutOfMemory(RealmError e) {
        // Recognises this condition only by the text at the start of the message.
        return e.getMessage().startsWith("Unrecoverable error. mmap() failed: Out of memory");
    }

    /**
     * Show out of memory error to user
     */
    private void showMemoryError() {
        // Uses the application context, so it does not depend on a live activity.
        Toast.makeText(MagazineApplication.getAppContext(),
            MagazineApplication.getAppContext().getText(R.string.memory_error_handling).toString(), Toast.LENGTH_SHORT).show();
        AppLogger.instance.logError("Out of Memory Error occurred.");
    }
}
