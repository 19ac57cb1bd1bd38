package app.titles3;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for the result of a title load; the shown code does not say whether both arguments can
 * be set at once.
 */
public interface TitleListener {
    /**
     * Called each time new titles are loaded.
     * Loaded titles are passed as a list for the first argument
     * If an error occurred, the second argument refers to the error.
     * @param titles - The list of title
     * @param connectionError - The error encountered, if any
     */
    void onTitlesLoaded(List<Title> titles, ConnectionError connectionError);            
}
