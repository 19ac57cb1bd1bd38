/*
 * One entry of a page ranking: a rank, an issue id, a location, two integers and a title. It is
 * built either by copying another entry or by converting a RankedPage response, where two string
 * fields are parsed into integers.
 */
package jp.co.valvilio.magazine.model.db;

import app.api.response.RankedPage;

import io.realm.RealmObject;
import io.realm.jp_co_valvilio_magazine_model_db_PageRankingItemRealmProxyInterface;

public class PageRankingItem extends RealmObject implements jp_co_valvilio_magazine_model_db_PageRankingItemRealmProxyInterface {

    private int rank;

    private String issueId;

    private String location;

    private int previewNum;

    /**
     * Filled from the response's id string, not from a field named for a page number.
     */
    private int pageNum;

    private String title;

    public PageRankingItem() {
    }

    /**
     * Plain copy of all six fields.
     */
    public PageRankingItem(PageRankingItem src) {
        realmSet$rank(src.getRank());
        realmSet$issueId(src.getIssueId());
        realmSet$location(src.getLocation());
        realmSet$previewNum(src.getPreviewNum());
        realmSet$pageNum(src.getPageNum());
        realmSet$title(src.getTitle());
    }

    /**
     * previewNum and the response id are parsed with Integer.parseInt. A null or non-numeric
     * string throws NumberFormatException, so the whole entry fails to build. Example: previewNum
     * "12" and id "34" give previewNum 12 and pageNum 34.
     */
    public PageRankingItem(RankedPage src) {
        realmSet$rank(src.getRank());
        realmSet$issueId(src.getIssueId());
        realmSet$location(src.getLocation());
        realmSet$previewNum(Integer.parseInt(src.getPreviewNum()));
        realmSet$pageNum(Integer.parseInt(src.getId()));
        realmSet$title(src.getTitle());
    }

    public int getRank() {
        return realmGet$rank();
    }

    public String getIssueId() {
        return realmGet$issueId();
    }

    public String getLocation() {
        return realmGet$location();
    }

    public int getPreviewNum() {
        return realmGet$previewNum();
    }

    public int getPageNum() {
        return realmGet$pageNum();
    }

    public String getTitle() {
        return realmGet$title();
    }

    @Override
    public int realmGet$rank() {
        return rank;
    }

    @Override
    public void realmSet$rank(int rank) {
        this.rank = rank;
    }

    @Override
    public String realmGet$issueId() {
        return issueId;
    }

    @Override
    public void realmSet$issueId(String issueId) {
        this.issueId = issueId;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public int realmGet$previewNum() {
        return previewNum;
    }

    @Override
    public void realmSet$previewNum(int previewNum) {
        this.previewNum = previewNum;
    }

    @Override
    public int realmGet$pageNum() {
        return pageNum;
    }

    @Override
    public void realmSet$pageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
