// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// Ranking; written from the accessors Ranking implements.
package io.realm;

public interface jp_co_valvilio_magazine_model_db_RankingRealmProxyInterface {
    String realmGet$category();
    void realmSet$category(String category);
    String realmGet$start();
    void realmSet$start(String start);
    String realmGet$end();
    void realmSet$end(String end);
    RealmList realmGet$items();
    void realmSet$items(RealmList items);
    long realmGet$updatedDate();
    void realmSet$updatedDate(long updatedDate);
}
