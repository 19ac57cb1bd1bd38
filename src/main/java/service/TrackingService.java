package service;

import com.ralvavan.utils.DeviceUtils;

import java.sql.Timestamp;
import java.util.List;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.model.db.TrackingPage;
import jp.co.valvilio.magazine.provider.api.RingApi;
import jp.co.valvilio.magazine.provider.db.TrackingPageDbProvider;

/**
 * Page-view tracking: ReaderEvents reports each page read, which is stored in Realm, and
 * TrackingReceiver's sync sends the stored views to the tracking host (RingApi.trackPages) and
 * deletes those that were delivered.
 */
public class TrackingService {

    /** Stored views read per round of sync. */
    private static final int PAGES_PER_SYNC = 100;

    private static final TrackingService instance = new TrackingService();

    public static TrackingService getInstance() {
        return instance;
    }

    /**
     * Stores one view of the given pages (the pages of one spread), read from start to end.
     */
    public synchronized void reportRead(String titleId, String issueId, String[] pageIds, Timestamp start,
                                        Timestamp end, String easyId, String userType) {
        TrackingPageDbProvider provider = new TrackingPageDbProvider();
        for (String pageId : pageIds) {
            provider.saveTrackingPage(new TrackingPage(easyId, userType, titleId, issueId, pageId,
                    start.getTime(), end.getTime()));
        }
        provider.close();
    }

    /**
     * Sends the stored views until none is left or a send fails; the views not delivered stay
     * for the next sync.
     */
    public synchronized void sync() {
        String deviceId = DeviceUtils.getOpenUDID(MagazineApplication.getAppContext());
        TrackingPageDbProvider provider = new TrackingPageDbProvider();
        List<TrackingPage> pages = provider.getTrackingPages(PAGES_PER_SYNC);
        while (!pages.isEmpty()) {
            List<Long> sent = RingApi.getInstance().trackPages(deviceId, pages);
            if (sent.isEmpty()) {
                break;
            }
            provider.deleteByIds(sent);
            if (sent.size() < pages.size()) {
                break;
            }
            pages = provider.getTrackingPages(PAGES_PER_SYNC);
        }
        provider.close();
    }
}
