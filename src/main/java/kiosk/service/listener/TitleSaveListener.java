/*
 * Reports a bulk title save, returning the titles, the domain key and an error together.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for title bulk save requests
 */

public interface TitleSaveListener {

    void onTitlesSaved(List<Title> titles, String domainKey, ConnectionError error);

}
