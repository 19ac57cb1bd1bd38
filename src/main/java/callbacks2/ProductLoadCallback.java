/*
 * Callback that receives a list of Offer items together with a ConnectionError in one call.
 */
package callbacks2;

import com.ralvavan.dp.connection.model.Offer;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface ProductLoadCallback {
	void onItems(List<Offer> items, ConnectionError error);
}
