package pager.touch;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

/**
 * Factory creating PagerLayoutEventWell based on current {@link AVEDocument.NavigationModeType}
 */
public class EventWellFactory {

    /**
     * Method to create an {@link PagerLayoutEventWell} based on the {@link AVEDocument.NavigationModeType}
     * 
     * @param pagerLayout Object that need to react on user event
     * @param mode The navigation mode to select the good implementation
     * @return The good PagerLayoutEventWell implementation. In case an undefined mode, use the scroll implementation.
     */
    public static PagerLayoutEventWell createEventWell(PagerLayout pagerLayout, AVEDocument.NavigationModeType mode) {
        PagerLayoutEventWell eventWell = null;
        // Every mode except NONE, including unknown or null, gets a ScrollEventWell.
        if (mode == AVEDocument.NavigationModeType.NONE) {
            eventWell = new NoNavigationEventWell(pagerLayout);
        } else if (mode == AVEDocument.NavigationModeType.SWIPE) {
            eventWell = new ScrollEventWell(pagerLayout);
        } else if (mode == AVEDocument.NavigationModeType.TAB) {
            eventWell = new ScrollEventWell(pagerLayout);
        } else if (mode == AVEDocument.NavigationModeType.TAB_OVERLAY) {
            eventWell = new ScrollEventWell(pagerLayout);
        } else if (mode == AVEDocument.NavigationModeType.SCROLL) {
            eventWell = new ScrollEventWell(pagerLayout);
        } else {
            // Unknown modes are logged at debug level only; this method never returns null.
            Log.d("PagerLayoutEventWellFactory", "Unknow NavigationModeType, using 'scroll' as the default mode.");
            eventWell = new ScrollEventWell(pagerLayout);
        }
        return eventWell;
    }
}
