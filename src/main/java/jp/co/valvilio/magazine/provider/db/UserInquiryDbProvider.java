/*
 * Stores user inquiries in Realm with ids assigned locally. The constructor seeds a counter from
 * the largest stored id, saveInquiry stamps each new inquiry with the next value, getAllInquiries
 * hands back the stored rows as a plain list and deleteInquiry removes one by id. Each write runs
 * in its own transaction, which is cancelled and logged on failure.
 */
package jp.co.valvilio.magazine.provider.db;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.valvilio.magazine.model.db.UserInquiry;
import jp.co.valvilio.magazine.util.AppLogger;

public class UserInquiryDbProvider extends RealmDbProvider {

    /**
     * Holds the last id handed out; incrementAndGet yields the next one.
     */
    private AtomicLong idCounter;

    public UserInquiryDbProvider() {
        super();

        try {
            // Initialize the ID counter with the max ID in the database
            Number max = realm.where(UserInquiry.class).max("id");
            // An empty table gives max null and a start of 0, so the first save gets id 1; with a
            // stored maximum of 7 the next save gets 8.
            idCounter = new AtomicLong(max == null ? 0 : max.longValue());
        } catch (Exception e) {
            AppLogger.instance.logErrorWithException("Error initializing UserInquiryDbProvider", e);
        }
    }

    /**
     * Deletes the inquiry with the given id from Realm DB
     */
    public synchronized void deleteInquiry(Long id) {
        try {
            realm.beginTransaction();
            // Removes every row with this id; an unknown id matches nothing and the commit simply
            // changes nothing.
            RealmResults<UserInquiry> inquiries = realm.where(UserInquiry.class)
                    .equalTo("id", id)
                    .findAll();

            inquiries.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            AppLogger.instance.logErrorWithException("Error cleaning user inquiry", e);
            realm.cancelTransaction();
        }
    }

    /**
     * Get all unsent inquiries from Realm DB
     */
    public List<UserInquiry> getAllInquiries() {
        List<UserInquiry> inquiryList = new ArrayList<>();

        try {
            // Load existing inquiries
            RealmResults<UserInquiry> pageList = realm.where(UserInquiry.class)
                    .m("id", Sort.ASCENDING);

            // The rows are copied one by one into an ArrayList; if an error stops the loop, the
            // rows gathered so far are still returned, possibly none.
            for (int i = 0; i < pageList.size(); i++) {
                inquiryList.add(pageList.get(i));
            }
        } catch (Exception e) {
            AppLogger.instance.logErrorWithException("Error getting user inquiries", e);
        }

        return inquiryList;
    }

    /**
     * Save Inquiry into Realm database
     *
     * @param inquiry which has data in it.
     */
    public void saveInquiry(UserInquiry inquiry) {
        try {
            realm.beginTransaction();

            // The id is set on the caller's object before copying, so the caller sees it too. The
            // counter advances even if the commit then fails, which leaves a gap in the ids.
            inquiry.setId(idCounter.incrementAndGet());
            realm.copyToRealm(inquiry);
            realm.commitTransaction();
        } catch (Exception e) {
            AppLogger.instance.logErrorWithException("Error saving user inquiry", e);
            realm.cancelTransaction();
        }
    }
}
