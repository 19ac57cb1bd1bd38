/*
 * A persisted wrapper around a single issue id, created from a RecommendedIssueItem response or
 * copied from another instance.
 */
package jp.co.valvilio.magazine.model.db;

import app.api.response.RecommendedIssueItem;

import io.realm.RealmObject;
import io.realm.jp_co_valvilio_magazine_model_db_RecommendedIssueRealmProxyInterface;

public class RecommendedIssue extends RealmObject implements jp_co_valvilio_magazine_model_db_RecommendedIssueRealmProxyInterface {

    private String issueId;

    public RecommendedIssue() {
    }

    public RecommendedIssue(RecommendedIssue src) {
        realmSet$issueId(src.getIssueId());
    }

    /**
     * Keeps only the issue id from the response item.
     */
    public RecommendedIssue(RecommendedIssueItem src) {
        realmSet$issueId(src.getIssueId());
    }

    public String getIssueId() {
        return realmGet$issueId();
    }

    @Override
    public String realmGet$issueId() {
        return issueId;
    }

    @Override
    public void realmSet$issueId(String issueId) {
        this.issueId = issueId;
    }
}
