/*
 * A persisted list of recommended issue ids with a refresh timestamp. It can be copied, which
 * keeps the source timestamp, or built from a RecommendedIssuesResponse, which stamps the current
 * time. toIssueIds flattens the stored entries into a plain list of id strings.
 */
package jp.co.valvilio.magazine.model.db;

import app.api.response.RecommendedIssuesResponse;
import app.api.response.RecommendedIssueItem;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.jp_co_valvilio_magazine_model_db_RecommendedIssuesRealmProxyInterface;

import java.util.ArrayList;
import java.util.List;

public class RecommendedIssues extends RealmObject implements jp_co_valvilio_magazine_model_db_RecommendedIssuesRealmProxyInterface {

    private RealmList<RecommendedIssue> items;

    private long updatedDate;

    public RecommendedIssues() {
        super();
        realmSet$items(new RealmList<RecommendedIssue>());
    }

    /**
     * Deep copy that keeps src's updatedDate unchanged. src must have a non-null item list.
     */
    public RecommendedIssues(RecommendedIssues src) {
        super();
        realmSet$items(new RealmList<RecommendedIssue>());
        for (RecommendedIssue it : src.getItems()) {
            realmGet$items().add(new RecommendedIssue(it));
        }
        realmSet$updatedDate(src.getUpdatedDate());
    }

    /**
     * Converts each response item in order and sets updatedDate to the current wall-clock time in
     * milliseconds, unlike the copy constructor. src.getItems() must be non-null.
     */
    public RecommendedIssues(RecommendedIssuesResponse src) {
        super();
        realmSet$items(new RealmList<RecommendedIssue>());
        for (RecommendedIssueItem item : src.getItems()) {
            realmGet$items().add(new RecommendedIssue(item));
        }
        realmSet$updatedDate(System.currentTimeMillis());
    }

    /**
     * A null or empty item list counts as empty.
     */
    public boolean isEmpty() {
        return getItems() == null || getItems().isEmpty();
    }

    public RealmList<RecommendedIssue> getItems() {
        return realmGet$items();
    }

    public long getUpdatedDate() {
        return realmGet$updatedDate();
    }

    /**
     * Returns a new ArrayList of ids in list order, keeping duplicates and any null ids. An empty
     * item list gives an empty result, but a null item list throws NullPointerException.
     */
    public List<String> toIssueIds() {
        List<String> issueIds = new ArrayList<>();
        for (RecommendedIssue issue : getItems()) {
            issueIds.add(issue.getIssueId());
        }
        return issueIds;
    }

    @Override
    public RealmList realmGet$items() {
        return items;
    }

    @Override
    public void realmSet$items(RealmList items) {
        this.items = items;
    }

    @Override
    public long realmGet$updatedDate() {
        return updatedDate;
    }

    @Override
    public void realmSet$updatedDate(long updatedDate) {
        this.updatedDate = updatedDate;
    }
}
