// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// RankingInfo; written from the accessors RankingInfo implements.
package io.realm;

public interface jp_co_valvilio_magazine_model_db_RankingInfoRealmProxyInterface {
    int realmGet$rank();
    void realmSet$rank(int rank);
    String realmGet$titleId();
    void realmSet$titleId(String titleId);
    String realmGet$issueId();
    void realmSet$issueId(String issueId);
    String realmGet$titleName();
    void realmSet$titleName(String titleName);
}
