// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// RecommendedIssue; written from the accessors RecommendedIssue implements.
package io.realm;

public interface jp_co_valvilio_magazine_model_db_RecommendedIssueRealmProxyInterface {
    String realmGet$issueId();
    void realmSet$issueId(String issueId);
}
