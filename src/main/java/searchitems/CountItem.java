package searchitems;

import items.ItemIdentifiable;
import jp.co.valvilio.magazine.R;

/**
 * The search list's result count row: how many results the query found, shown through a plurals
 * resource (issues found, unless the caller names another, such as pages found).
 */
public class CountItem implements ItemIdentifiable {
    private final int count;
    private final String query;
    private final int pluralsId;

    public CountItem(int count, String query) {
        this(count, query, R.plurals.search_issue_results);
    }

    public CountItem(int count, String query, int pluralsId) {
        this.count = count;
        this.query = query;
        this.pluralsId = pluralsId;
    }

    public int getCount() {
        return count;
    }

    public String getQuery() {
        return query;
    }

    public int getPluralsId() {
        return pluralsId;
    }

    @Override
    public String getItemId() {
        return "count:" + query;
    }
}
