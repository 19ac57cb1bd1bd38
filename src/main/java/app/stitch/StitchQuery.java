/*
 * Cell item data for a stitch query, adding a title, category filter and tags to the link type,
 * display type, items and on-sale flag kept by the superclass.
 */
package app.stitch;

import com.ralvavan.stitch.domain.model.info.ItemContent;

import java.util.List;

import app.cell.CellItemData;

public class StitchQuery extends CellItemData {

    private String title;
    private List<String> categories;
    private List<String> tags;

    public StitchQuery(ItemContent.LinkType type, String displayType, List<String> categoriesFilter, boolean isOnSales, String title, List<String> items, List<String> tags) {
        // The items and the on-sale flag go to the superclass; categoriesFilter is stored here as
        // categories.
        super(type, displayType, items, isOnSales);
        this.title = title;
        this.categories = categoriesFilter;
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getCategories() {
        return categories;
    }

}
