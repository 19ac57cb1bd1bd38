package jp.co.valvilio.magazine.provider.db;

import jp.co.valvilio.magazine.model.db.RecommendedIssues;

/**
 * Description: database controller for RecommendedIssues information.
 */
public class RecommendedIssuesDbProvider extends RealmDbProvider {

    /**
     * Fetches the existing Recommended Issues from the Realm DB.
     * @return a RecommendedIssues instance if it exists, otherwise null.
     */
    public RecommendedIssues getRecommendedIssues() {
        // Returns a new RecommendedIssues built from the stored object, or null when none exists.
        RecommendedIssues recommendedIssues = realm.where(RecommendedIssues.class).findFirst();

        return (recommendedIssues == null) ? null : new RecommendedIssues(recommendedIssues);
    }

    /**
     * Saves the RecommendedIssues into Realm
     */
    public synchronized void saveRecommendedIssues(RecommendedIssues recommendedIssues) {
        // The table is cleared before copying, so only the most recent recommendations remain.
        realm.beginTransaction();

        // clear old data
        realm.delete(RecommendedIssues.class);

        // copy new ones
        realm.copyToRealm(recommendedIssues);

        realm.commitTransaction();

    }

}
