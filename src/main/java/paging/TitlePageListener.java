package paging;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Hears a page of titles that KioskKitController loaded and stored.
 */
public interface TitlePageListener {

    /**
     * @param hasMore the server's flag that more titles follow this page
     */
    void onTitlesLoaded(List<Title> titles, boolean hasMore, ConnectionError error);
}
