/*
 * Base kiosk entry that adds display data (title, subtitle, description, count, cover parameters,
 * item class) and display and sort modes to the keyed BaseItem. Everything except the key is set
 * through setters after construction. Equality compares the key, item class, cover parameters,
 * subtitle and description; title, count and both modes play no part, so items that differ only in
 * those are equal.
 */
package app.kiosk.catalog;

import com.ralvavan.cyneza.data.IssueDisplayField;
import com.ralvavan.utils.service.CoverParams;

public class KioskItem extends BaseItem {
    protected IssueDisplayField displayMode;
    protected IssueDisplayField sortMode;
    protected int count;
    protected String title;
    protected String subtitle;
    protected String description;
    protected CoverParams coverParams;
    protected Class itemClass;


    public KioskItem(String key)
    {
        // The key goes to BaseItem, whose equality and hash both rest on it.
        super(key);

        // Both modes start as IssueDisplayField.none rather than null, so callers reading them get
        // a value before any setter runs.
        displayMode = IssueDisplayField.none;
        sortMode = IssueDisplayField.none;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means a KioskItem is never equal to a subclass instance, even one
        // with the same key and fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        KioskItem kioskItem = (KioskItem) o;

        if (itemClass != null ? !itemClass.equals(kioskItem.itemClass) : kioskItem.itemClass != null) return false;
        if (coverParams != null ? !coverParams.equals(kioskItem.coverParams) : kioskItem.coverParams != null) return false;
        if (subtitle != null ? !subtitle.equals(kioskItem.subtitle) : kioskItem.subtitle != null) return false;
        return description != null ? description.equals(kioskItem.description) : kioskItem.description == null;

    }

    @Override
    public int hashCode() {
        // The hash covers the same fields as equals, in the same order, so items that compare
        // equal produce the same hash.
        int result = super.hashCode();
        result = 31 * result + (itemClass != null ? itemClass.hashCode() : 0);
        result = 31 * result + (coverParams != null ? coverParams.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    public CoverParams getCoverParams() {
        return coverParams;
    }

    public Class getItemClass() {
        return itemClass;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public IssueDisplayField getDisplayMode() {
        return displayMode;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public IssueDisplayField getSortMode() {
        return sortMode;
    }

    public int getCount()
    {
        return count;
    }

    public void setCoverParams(CoverParams coverParams) {
        this.coverParams = coverParams;
    }

    public void setItemClass(Class itemClass) {
        this.itemClass = itemClass;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayMode(IssueDisplayField displayMode) {
        this.displayMode = displayMode;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSortMode(IssueDisplayField sortMode) {
        this.sortMode = sortMode;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

}
