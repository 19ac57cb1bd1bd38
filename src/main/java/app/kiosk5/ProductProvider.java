/*
 * Loads titles and products through the kiosk kit services and reports them to title or product
 * callbacks. Every fetch follows the same pattern: the anonymous callback keeps the last
 * successful list across repeated answers to one request, and only answers whose type has the
 * 0x10000 bit clear reach the caller. Such an answer delivers the kept list if there is one or if
 * it succeeded, and otherwise a localized error message built by notifyError.
 */
package app.kiosk5;

import android.content.Context;

import app.callback2.ResultCallback;
import app.kiosk.callback.ProductRepository;
import app.cyneza.CyneZaManager;
import app.titles.TitleRepository;
import callback.ErrorCallback;
import callback.ProductCallback;
import callback.TitleCallback;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;
import catalog.FeaturedService;
import res.StringRes;

import java.util.ArrayList;
import java.util.List;

public class ProductProvider implements ProductRepository {
	private FeaturedService productService;
	private TitleRepository titleService;
	private Context mContext;

	public ProductProvider(Context context) {
		mContext = context;
		productService = CyneZaManager.getInstance().getKioskKitFactory().getCatalogService();
		titleService = CyneZaManager.getInstance().getKioskKitFactory().getSyncService();
	}

	@Override
	public void fetchProductStates(final List<String> productIds, final TitleCallback callback) {
		titleService.loadTitlesByIds(productIds, 259, false, -1, -1, new ResultCallback<List<Title>>() {

			// Kept across onResult calls for this request, so a later failing answer can still
			// deliver earlier data.
			private List<Title> titles;

			@Override
			public void onResult(List<Title> titles, int returnType, ConnectionError error) {
				if (ConnectionError.isSuccess(error)) {
					this.titles = titles;
				}

				// Example: a first answer with the bit set and success stores the titles silently;
				// a second answer with the bit clear and an error then delivers those stored
				// titles instead of an error.
				if (callback != null && (0x10000 & returnType) == 0) {
					if (this.titles != null || ConnectionError.isSuccess(error)) {
						callback.onTitles(this.titles, productIds);
					} else {
						notifyError(callback, error);
					}
				}
			}
		});
	}

	/**
	 * Shared by every fetch method; the caller receives one string joining the localized
	 * load_error text and the error type's connection error with " : ".
	 */
	private void notifyError(ErrorCallback callback, ConnectionError error) {
		callback.error(mContext.getResources().getString(StringRes.load_error) + " : " + error.getType().getConnectionError());
	}

	@Override
	public void fetchProducts(final List<String> productIds, final ProductCallback callback) {
		productService.loadProductsByIds(productIds, 259, new ResultCallback<List<Product>>() {
			private List<Product> products;

			@Override
			public void onResult(final List<Product> productData, int returnType, ConnectionError error) {

				if (ConnectionError.isSuccess(error)) {
					// A successful answer with null data becomes an empty list, so the caller
					// receives an empty list rather than null.
					products = productData != null ? productData : new ArrayList<Product>();
				}

				if (callback != null && (0x10000 & returnType) == 0) {
					if (products != null || ConnectionError.isSuccess(error)) {
						// The id argument is empty here, while fetchProduct and
						// fetchProductDetails pass their own id.
						callback.onProducts("", products);
					} else {
						notifyError(callback, error);
					}
				}
			}

		});
	}

	@Override
	public void fetchAllProducts(final ProductCallback callback) {
		// Same keeping and filtering as fetchProducts, for one page of products with no id list.
		productService.loadProductsPage(259, new ResultCallback<List<Product>>() {
			private List<Product> products;

			@Override
			public void onResult(List<Product> productData, int returnType, ConnectionError error) {
				if (ConnectionError.isSuccess(error)) {
					products = productData != null ? productData : new ArrayList<Product>();
				}

				if (callback != null && (0x10000 & returnType) == 0) {
					if (products != null || ConnectionError.isSuccess(error)) {
						callback.onProducts("", products);
					} else {
						notifyError(callback, error);
					}
				}
			}

		});

	}

	@Override
	public void fetchProduct(final String productId, final ProductCallback callback) {
		// Searches by the product id, passing false, and reports the results under that same id.
		productService.searchProducts(productId, false, 259, new ResultCallback<List<Product>>() {
			private List<Product> products;

			@Override
			public void onResult(List<Product> productData, int returnType, ConnectionError error) {
				if (ConnectionError.isSuccess(error)) {
					products = productData != null ? productData : new ArrayList<Product>();
				}

				if (callback != null && (0x10000 & returnType) == 0) {
					if (products != null || ConnectionError.isSuccess(error)) {
						callback.onProducts(productId, products);
					} else {
						notifyError(callback, error);
					}
				}
			}

		});
	}

	@Override
	public void fetchProductDetails(final String bundleId, final ProductCallback callback) {
		// Loads the products of a bundle and reports them under the bundle id.
		productService.loadProducts(bundleId, 259, new ResultCallback<List<Product>>() {
			private List<Product> products;

			@Override
			public void onResult(List<Product> productData, int returnType, ConnectionError error) {
				if (ConnectionError.isSuccess(error)) {
					products = productData != null ? productData : new ArrayList<Product>();
				}

				if (callback != null && (0x10000 & returnType) == 0) {
					if (products != null || ConnectionError.isSuccess(error)) {
						callback.onProducts(bundleId, products);
					} else {
						notifyError(callback, error);
					}
				}
			}

		});
	}

}
