/*
 * A persisted page ranking for one category. It holds start and end values kept as unparsed
 * strings, an ordered list of PageRankingItem and a refresh timestamp. The copy constructor
 * deep-copies the items. isEmpty looks only at the item list, so a ranking with a category and
 * range but no items still counts as empty.
 */
package jp.co.valvilio.magazine.model.db;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.jp_co_valvilio_magazine_model_db_PageRankingRealmProxyInterface;

public class PageRanking extends RealmObject implements jp_co_valvilio_magazine_model_db_PageRankingRealmProxyInterface {

    private String category;

    /**
     * Stored as given; this class neither parses nor validates start or end.
     */
    private String start;

    private String end;

    /**
     * Items stay in insertion order. Each one carries its own rank, and this class never sorts
     * them.
     */
    private RealmList<PageRankingItem> items;

    private long updatedDate;

    public PageRanking() {
        super();
        realmSet$items(new RealmList<PageRankingItem>());
    }

    /**
     * Copies category, start, end and the timestamp, and creates a new PageRankingItem for each
     * source item. src must have a non-null item list.
     */
    public PageRanking(PageRanking src) {
        super();
        realmSet$items(new RealmList<PageRankingItem>());
        realmSet$category(src.getCategory());
        realmSet$start(src.getStart());
        realmSet$end(src.getEnd());
        for (PageRankingItem it : src.getItems()) {
            realmGet$items().add(new PageRankingItem(it));
        }
        realmSet$updatedDate(src.getUpdatedDate());
    }

    /**
     * Only the items decide emptiness; category, start and end are not checked.
     */
    public boolean isEmpty() {
        return getItems() == null || getItems().isEmpty();
    }

    public String getCategory() {
        return realmGet$category();
    }

    public void setCategory(String category) {
        realmSet$category(category);
    }

    public String getStart() {
        return realmGet$start();
    }

    public void setStart(String start) {
        realmSet$start(start);
    }

    public String getEnd() {
        return realmGet$end();
    }

    public void setEnd(String end) {
        realmSet$end(end);
    }

    /**
     * Returns the stored list itself, so adding to it changes this object.
     */
    public RealmList<PageRankingItem> getItems() {
        return realmGet$items();
    }

    public long getUpdatedDate() {
        return realmGet$updatedDate();
    }

    public void setUpdatedDate(long updatedDate) {
        realmSet$updatedDate(updatedDate);
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public void realmSet$category(String category) {
        this.category = category;
    }

    @Override
    public String realmGet$start() {
        return start;
    }

    @Override
    public void realmSet$start(String start) {
        this.start = start;
    }

    @Override
    public String realmGet$end() {
        return end;
    }

    @Override
    public void realmSet$end(String end) {
        this.end = end;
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
