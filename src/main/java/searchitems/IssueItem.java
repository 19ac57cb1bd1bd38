/*
 * Holds one issue hit, the content chosen for it and the query; instances come only from fromHit,
 * and the getters read through to the hit or the content.
 */
package searchitems;

import java.util.List;
import java.util.Locale;

import app.json.IssueSearchResult;
import items.ItemIdentifiable;

/**
 * A search result row for one issue hit, with the content picked to open it (null when none fits).
 */
public class IssueItem implements ItemIdentifiable {
    private final IssueSearchResult.IssueHit hit;
    private final IssueSearchResult.IssueHit.IssueHitContent content;
    private final String query;

    private IssueItem(IssueSearchResult.IssueHit hit, IssueSearchResult.IssueHit.IssueHitContent content, String query) {
        this.hit = hit;
        this.content = content;
        this.query = query;
    }

    public static IssueItem fromHit(IssueSearchResult.IssueHit hit, IssueSearchResult.IssueHit.IssueHitContent content, String query) {
        return new IssueItem(hit, content, query);
    }

    public String getId() {
        // fromHit must get a non-null hit: this getter, the other hit getters and getItemId
        // dereference it without a check.
        return hit.getId();
    }

    public String getName() {
        return hit.getName();
    }

    public String getTitleName() {
        // The title name is chosen by the default locale's country at call time, such as "JP" for
        // Locale.JAPAN, so it follows any change to the device's locale.
        return hit.getTitleName(Locale.getDefault().getCountry());
    }

    public long getPublicationTime() {
        return hit.getPublicationTimestamp();
    }

    public List<String> getCovers() {
        return hit.getCoverIds();
    }

    public IssueSearchResult.IssueHit.IssueHitContent getContent() {
        return content;
    }

    public int getPageCount() {
        // A null content gives 0 pages instead of throwing.
        return content != null ? content.getPageCount() : 0;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public String getItemId() {
        // The "issue:" prefix keeps this id apart from the count:, header: and divider ids of the
        // other search rows; a hit id of 42 gives "issue:42".
        return "issue:" + hit.getId();
    }
}
