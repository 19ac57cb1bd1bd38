/*
 * An application event carrying the page that became current, readable through getPage.
 */
package app.event;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;

public class PageChangedEvent extends AppEvent {
    protected Page page;

    public PageChangedEvent(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

    @Override
    public String toString() {
        // Describes the page by the labels SpreadHelper computes for it, for logging.
        return "PageChangedEvent: " + SpreadHelper.getPageLabels(page);
    }
}
