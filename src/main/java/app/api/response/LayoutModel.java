package app.api.response;

/**
 * One ranked entry, as the ranking API sends it and as RankingInfo stores it.
 */
public interface LayoutModel {
    int getRank();

    String getTitleId();

    String getIssueId();

    String getTitleName();
}
