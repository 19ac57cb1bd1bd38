// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// RecommendedIssues; written from the accessors RecommendedIssues implements.
package io.realm;

public interface jp_co_valvilio_magazine_model_db_RecommendedIssuesRealmProxyInterface {
    RealmList realmGet$items();
    void realmSet$items(RealmList items);
    long realmGet$updatedDate();
    void realmSet$updatedDate(long updatedDate);
}
