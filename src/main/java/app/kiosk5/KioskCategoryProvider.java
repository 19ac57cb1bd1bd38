/*
 * Loads a category by bundle id through the parser service and forwards its parts to a category
 * detail callback. The service reports in separate steps: subcategories, titles and issues each
 * arrive through their own method, and errors through onCategoryError. Each step passes a list on
 * only when it is non-empty or the return type marks it as coming from the server, so an empty
 * cached list does not reach the callback before the server answers.
 */
package app.kiosk5;

import android.content.Context;

import app.cyneza.CyneZaManager;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;
import app.service2.CategoryProvider;
import kiosk.KioskKitManager;
import app.callback.CategoryDetailCallback;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class KioskCategoryProvider implements CategoryProvider {

	protected KioskKitManager kioskService;
	protected Context mContext;


	public KioskCategoryProvider(Context context) {
		mContext = context;
		kioskService = CyneZaManager.getInstance().getPresentationFactory().getParser();
	}

	@Override
	public void onContent(final String bundleID, final CategoryDetailCallback callback) {
		kioskService.loadCategory(bundleID, 259, new KioskKitManager.CategoryCallback() {

			@Override
			public void onCategoryError(Category category, int returnType,
										ConnectionError error) {
				// Errors are forwarded without filtering, together with whatever category the
				// service supplies.
				if (callback != null) {
					callback.onCategoryLoaded(category, error);
				}
			}

			@Override
			public void onCategoriesLoaded(Category category, List<Category> categories, int returnType, ConnectionError error) {
				// For example, an empty list with the 0x10000 bit set is dropped, while an empty
				// list with the bit clear is still delivered.
				boolean isResultFromServer = (returnType & 0x10000) == 0;
				if (CollectionUtils.isNotEmpty(categories) || isResultFromServer) {
					if (callback != null) {
						// The callback takes the list first and the category second, the reverse
						// of the service's order.
						callback.onCategoriesLoaded(categories, category, error);
					}
				}
			}

			@Override
			public void onTitlesLoaded(Category category, List<Title> titles, int returnType, ConnectionError error) {
				boolean isResultFromServer = (returnType & 0x10000) == 0;
				if (CollectionUtils.isNotEmpty(titles) || isResultFromServer) {
					if (callback != null) {
						callback.onTitlesLoaded(titles, category, error);
					}
				}
			}

			@Override
			public void onIssuesLoaded(Category category, List<IssueKiosk> issues, int returnType, ConnectionError error) {
				boolean isResultFromServer = (returnType & 0x10000) == 0;
				if (CollectionUtils.isNotEmpty(issues) || isResultFromServer) {
					if (callback != null) {
						callback.onIssuesLoaded(issues, category, error);
					}
				}
			}
		});
	}

}
