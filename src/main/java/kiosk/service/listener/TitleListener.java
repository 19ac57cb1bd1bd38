/*
 * Receives one title result, passed together with a connection error in one call.
 */
package kiosk.service.listener;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback for single title requests
 *
 */

public interface TitleListener {

    void onTitleResult(Title title, ConnectionError error);

}
