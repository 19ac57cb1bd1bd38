/*
 * Callback that receives a list of ItemContent for a content id and info type, together with a
 * ConnectionError, in one call.
 */
package callbacks2;

import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface InfoListCallback {
	void onResponse(String contentId, String infoType, List<ItemContent> content, ConnectionError error);
}
