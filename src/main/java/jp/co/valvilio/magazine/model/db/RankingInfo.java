/*
 * One title entry in a ranking: a rank, a title id, an issue id and a title name. It implements
 * LayoutModel itself, so it can be built from any LayoutModel, including another RankingInfo, and
 * then passed wherever a LayoutModel is expected.
 */
package jp.co.valvilio.magazine.model.db;

import app.api.response.LayoutModel;

import io.realm.RealmObject;
import io.realm.jp_co_valvilio_magazine_model_db_RankingInfoRealmProxyInterface;

public class RankingInfo extends RealmObject implements jp_co_valvilio_magazine_model_db_RankingInfoRealmProxyInterface, LayoutModel {

    private int rank;

    private String titleId;

    private String issueId;

    private String titleName;

    public RankingInfo() {
    }

    /**
     * Java overload resolution picks this constructor over the LayoutModel one whenever the
     * argument's static type is RankingInfo. Both copy the same four fields.
     */
    public RankingInfo(RankingInfo src) {
        realmSet$rank(src.getRank());
        realmSet$titleId(src.getTitleId());
        realmSet$issueId(src.getIssueId());
        realmSet$titleName(src.getTitleName());
    }

    /**
     * Reads the four fields through the LayoutModel getters, which lets API responses be persisted
     * directly.
     */
    public RankingInfo(LayoutModel src) {
        realmSet$rank(src.getRank());
        realmSet$titleId(src.getTitleId());
        realmSet$issueId(src.getIssueId());
        realmSet$titleName(src.getTitleName());
    }

    public int getRank() {
        return realmGet$rank();
    }

    public String getTitleId() {
        return realmGet$titleId();
    }

    public String getIssueId() {
        return realmGet$issueId();
    }

    public String getTitleName() {
        return realmGet$titleName();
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
    public String realmGet$titleId() {
        return titleId;
    }

    @Override
    public void realmSet$titleId(String titleId) {
        this.titleId = titleId;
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
    public String realmGet$titleName() {
        return titleName;
    }

    @Override
    public void realmSet$titleName(String titleName) {
        this.titleName = titleName;
    }

    /**
     * Lists all four fields and appends the superclass string.
     */
    @Override
    public String toString() {
        return "RankingInfo{" +
                "rank=" + realmGet$rank() +
                ", titleId='" + realmGet$titleId() + '\'' +
                ", issueId='" + realmGet$issueId() + '\'' +
                ", titleName='" + realmGet$titleName() + '\'' +
                "} " + super.toString();
    }
}
