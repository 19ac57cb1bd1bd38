// Stand-in: the per-model accessor interface that Realm's annotation processor generates for
// PageRankingItem; written from the accessors PageRankingItem implements.
package io.realm;

public interface jp_co_valvilio_magazine_model_db_PageRankingItemRealmProxyInterface {
    int realmGet$rank();
    void realmSet$rank(int rank);
    String realmGet$issueId();
    void realmSet$issueId(String issueId);
    String realmGet$location();
    void realmSet$location(String location);
    int realmGet$previewNum();
    void realmSet$previewNum(int previewNum);
    int realmGet$pageNum();
    void realmSet$pageNum(int pageNum);
    String realmGet$title();
    void realmSet$title(String title);
}
