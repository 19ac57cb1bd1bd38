/*
 * Callback for a connection error tied to a specific title.
 */
package app.listener;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

public interface TitleErrorListener {
	void onConnectionError(Title title, ConnectionError error);
}
