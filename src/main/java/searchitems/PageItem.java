package searchitems;

import app.json.PageSearchResult;

import items.ItemIdentifiable;

/**
 * A search result row for one page hit of an issue.
 */
public class PageItem implements ItemIdentifiable {

    private final PageSearchResult.PageHit pageHit;

    public PageItem(PageSearchResult.PageHit pageHit) {
        this.pageHit = pageHit;
    }

    public PageSearchResult.PageHit getPageHit() {
        return pageHit;
    }

    /**
     * A page hit is known by the page it opens.
     */
    @Override
    public String getItemId() {
        return pageHit.getDeeplink();
    }
}
