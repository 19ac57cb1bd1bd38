package callback;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Callback that delivers loaded titles and the product ids that failed to load.
 */
public interface TitleCallback extends ErrorCallback {

    /**
     * Triggered when titles are loaded
     *
     * @param titles loaded titles
     * @param errorProductIds products ids which returned an error
     */
    void onTitles(List<Title> titles, List<String> errorProductIds);

}
