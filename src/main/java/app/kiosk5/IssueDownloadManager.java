/*
 * Runs issue actions for the kiosk: download, background download, read, purchase, cancel and
 * access checks. Each action uses services taken from CyneZaManager. Each action also emits a
 * numbered execution event through dispatchEvent. That event only reaches the IssueResultCallback
 * after a title lookup on the entitlement service returns a title. A foreground download follows
 * its progress through a listener on the shared ZaveDownloadManager, matched by source id.
 * requestIssues chains a product load and a product search through two nested callbacks that share
 * the subscription flag.
 */
package app.kiosk5;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.callback2.ResultCallback;
import app.cyneza.CyneZaManager;
import app.support.QuestionCallback;
import catalog.FeaturedService;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import app.issue.IssueManager;
import kiosk.service.listener.IssueSourceListener;
import kiosk.service.listener.SettingsListener;
import kiosk2.IssueKioskCallbacks;
import app.kiosk.download.KioskSource;
import datasource.TitleDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IssueDownloadManager implements IssueKioskCallbacks {
    private Context context;
    /**
     * Catalog service for product lookups; the nested ProductSubscriptionCallback reaches it
     * through manager.titleService when it needs a second search.
     */
    FeaturedService titleService;
    protected IssueManager issueService;
    protected TitleDataSource entitlementService;

    /**
     * All three services are read once here from the CyneZaManager factories, so a later change to
     * those factories is not seen by an existing instance.
     */
    public IssueDownloadManager(Context context) {
        this.context = context;
        titleService = CyneZaManager.getInstance().getKioskKitFactory().getCatalogService();
        issueService = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
        entitlementService = CyneZaManager.getInstance().getServiceFactory().getSync();
    }

    /**
     * Dispatches event 13 before anything starts. Later it dispatches 15, 16 or 14 on complete,
     * cancel or error, but only when inCallback is non-null.
     */
    @Override
    public void downloadIssue(final IssueKiosk inData, final KioskSource source, final DownloadCallback inCallback, final IssueResultCallback inIssueResultCallback) {
        dispatchEvent(inData, source, 13, inIssueResultCallback);

        // A new listener is added on every call and removes itself on its own download's complete,
        // cancel or error.
        ZaveDownloadManager.getInstance(context).addListener(new ZaveDownloadManager.ZaveDownloadManagerListener() {
    @Override
            public void onProgressChanged(String inS, HashMap<String, Object> inHashMap, int bytesReceived, int inExpectedTotalSize) {

            }

            @Override
            public void onFirstPartCompleted(String inS, HashMap<String, Object> inHashMap, boolean success) {
                // Events are matched to this download by checking whether the download key
                // contains the source id; events for other keys pass through untouched. onStarted
                // fires whatever the success flag says.
                if(inS.contains(source.getId())) {
                    if(inCallback != null) {
                        inCallback.onStarted(source.getId());
                    }
                }
            }

            @Override
            public void onCompleted(String inS, HashMap<String, Object> inHashMap) {
                if(inS.contains(source.getId())){
                    if(inCallback != null){
                        dispatchEvent(inData, source, 15, inIssueResultCallback);
                        inCallback.onCompleted(source.getId());
                    }
                    // The listener is removed even when inCallback is null, so it never outlives
                    // its own download's final event.
                    ZaveDownloadManager.getInstance(context).removeListener(this);
                }
            }

            @Override
            public void onCanceled(String inS, HashMap<String, Object> inHashMap) {
                if(inS.contains(source.getId())){
                    if(inCallback != null){
                        dispatchEvent(inData, source, 16, inIssueResultCallback);
                        inCallback.onCancelled(source.getId());
                    }
                    ZaveDownloadManager.getInstance(context).removeListener(this);
                }
            }

            @Override
            public void onExceptionOccurred(String inS, HashMap<String, Object> inHashMap, Exception e) {
                if(inS.contains(source.getId())){
                    if(inCallback != null){
                        dispatchErrorEvent(inData, source, e, 14, inIssueResultCallback);
                        inCallback.onFailed(source.getId(), e);
                    }
                    ZaveDownloadManager.getInstance(context).removeListener(this);
                }
            }
        });

        // This listener only reports failures; success and progress come through the
        // ZaveDownloadManager listener above. Its source parameter hides the outer one, so the
        // failure carries the returned Source's id, or null when none came back.
        issueService.requestDownload(context, inData, source.getId(), new IssueSourceListener() {
            @Override
            public void onIssueSourceResult(Issue issue, Source source, ConnectionError error) {
                if(!ConnectionError.isSuccess(error)) {
                    if (inCallback != null)
                        inCallback.onFailed(source != null ? source.getId() : null, null);
                }
            }
        });
    }

    /**
     * Dispatches event 16 and passes a null listener, so a failed background request reaches no
     * caller.
     */
    @Override
    public void downloadIssueInBackground(IssueKiosk issue, KioskSource source, IssueResultCallback callback) {
        dispatchEvent(issue, source, 16, callback);
        issueService.requestDownload(context, issue, source.getId(), null);
    }

    @Override
    public void readIssue(IssueKiosk inData, Activity activity, KioskSource source, Map<String, Object> extras, QuestionCallback inQuestionCallback, IssueResultCallback inResultCallback) {
        dispatchEvent(inData, source, 17, inResultCallback);
        // The question callback is installed on the issue service before the read is requested.
        issueService.setListener(inQuestionCallback);
        issueService.readIssue(activity, inData, source.getId(), extras);
    }

    /**
     * The result reaches callback only when checkIssueAccess passes on a non-null title. The
     * lookup uses the issue's title bundle id. A pass with a null title, or a suppressed result,
     * sends nothing.
     */
    private void notifyDownloadEvent(final Issue issue, final Source source, final Exception exception, final int executionEvent, final IssueResultCallback callback) {
        checkIssueAccess(issue.getTitleBundleId(), new TitleErrorCallback() {
            @Override
            public void onTitleError(Title title, int flags, ConnectionError error) {
                if (title != null)
                    callback.onResult(title, issue, source, exception, executionEvent);
            }
        });
    }

    @Override
    public void requestIssues(final String titleId, final boolean checkSubscription, final AccessCallback accessCallback) {
        // Starts the two-step access check. ProductSubscriptionCallback decides from this load, or
        // goes on to a product search, before calling accessCallback.
        titleService.loadProducts(titleId, 259, new ProductSubscriptionCallback(this, accessCallback, titleId, checkSubscription));
    }

    @Override
    public void openIssueViewer(Context context, String issueId) {

    }

    /**
     * On a stored key, entitlements are refreshed whether or not errorCallback is set. Events 11
     * and 12 are dispatched only when errorCallback is non-null.
     */
    @Override
    public void openIssue(final Activity activity, final IssueKiosk inData, final KioskSource source, final ErrorCallback errorCallback, final IssueResultCallback issueResultCallback) {
        issueService.purchase(activity, inData, source.getType(), source.getFormatType(), new SettingsListener() {
            @Override
            public void onKeyStored(String key, String serial) {
                entitlementService.refresh();
                if(errorCallback != null){
                    dispatchEvent(inData, source, 11, issueResultCallback);
                    errorCallback.onSuccess(serial);
                }
            }

            @Override
            public void onSettingFailed(String key, ConnectionError error, boolean fromCache) {
                if(errorCallback != null){
                    dispatchEvent(inData, source, 12, issueResultCallback);
                    errorCallback.onError(error);
                }
            }
        });
    }
    @Override
    public void checkIssueAccess(final String issueId, final TitleErrorCallback callback) {
        // The callback gets the title when one arrives. With a null title it is called only when
        // flag bit 0x10000 is clear and the error type is NoError. Example: a null title with
        // flags 0x10000 is dropped; a null title with flags 0 and NoError is passed on as null.
        entitlementService.loadTitle(issueId, 259, new ResultCallback<Title>() {
            @Override
            public void onResult(Title entity, int flags, ConnectionError error) {
                if ((null != entity) ||
                        ((flags & 0x10000) == 0 &&
                                ConnectionError.ConnectionErrorType.NoError == error.getType())) {
                    if (null != callback)
                        callback.onTitleError(entity, flags, error);
                }
            }
        });
    }

    @Override
    public void cancelDownload(IssueKiosk issueKiosk) {
        // Cancels with a null listener, so the outcome of the cancel is not reported here.
        issueService.cancelDownload(context, issueKiosk, null);
    }
    @Override
    public boolean isDownloading() {
        // Whether the kiosk controller holds an authenticated user (the issue buttons ask for a
        // login when it does not and the issue requires authentication).
        return KioskKitController.getInstance(context).isLoggedIn();
    }

    /**
     * dispatchEvent and dispatchErrorEvent both end here, so a subclass that overrides this method
     * reroutes every event.
     */
    protected void dispatchDownloadEvent(final Issue issue, final Source source, final Exception exception, final int executionEvent, final IssueResultCallback callback) {
        notifyDownloadEvent(issue,source,exception,executionEvent,callback);
    }

    protected void dispatchEvent(Issue issue, Source src, int executionEvent, IssueResultCallback callback) {
        dispatchDownloadEvent(issue,src,null,executionEvent,callback);
    }

    protected void dispatchErrorEvent(Issue issue, Source src, Exception e, int executionEvent, IssueResultCallback callback) {
        dispatchDownloadEvent(issue,src,e,executionEvent,callback);
    }
    /**
     * First step of requestIssues. It holds the caller's request and the hasSubscription flag,
     * which the nested ProductListCallback may also set.
     */
    class ProductSubscriptionCallback implements ResultCallback<List<Product>> {
        final IssueDownloadManager manager;
        final AccessCallback accessCallback;
        final String titleId;
        final boolean checkSubscription;
        /**
         * Stays set across repeated onResult calls, because it is a field and not a local.
         */
        boolean hasSubscription;

        ProductSubscriptionCallback(IssueDownloadManager aManager, AccessCallback callback, String titleId, boolean checkSubscription) {
            manager = aManager;
            accessCallback = callback;
            this.titleId = titleId;
            this.checkSubscription = checkSubscription;
            this.hasSubscription = false;
        }

        @Override
        public void onResult(List<Product> issueProductEntities, int flags, ConnectionError error) {
            if (null != accessCallback) {
                // The error type is read only when the list is non-empty, because of short-circuit
                // evaluation.
                if ((null != issueProductEntities) &&
                        !issueProductEntities.isEmpty() &&
                        ConnectionError.ConnectionErrorType.NoError == error.getType()) {
                    hasSubscription = true;
                }

                // Nothing is reported while flag bit 0x10000 is set. Example: a first call with
                // flags 0x10000 and products sets hasSubscription. A later call with flags 0 then
                // reports (true, true) even if that call's list is empty.
                if ((flags & 0x10000) == 0) {
                    if (hasSubscription) {
                        accessCallback.onAccessChecked(true, true);
                    } else {
                        // With no subscription found, a product search for the title decides;
                        // ProductListCallback reports back through this object.
                        manager.titleService.searchProducts(
                                titleId,
                                false,
                                259,
                                new ProductListCallback(this));
                    }
                }

            }
        }

        class ProductListCallback implements ResultCallback<List<Product>> {
            final ProductSubscriptionCallback parent;
            /**
             * Becomes true only when at least one returned product has a price and the search had
             * no error.
             */
            boolean hasPricedProducts;

            ProductListCallback(ProductSubscriptionCallback aCallback) {
                parent = aCallback;
                hasPricedProducts = false;
            }

            @Override
            public void onResult(List<Product> entities, int flags, ConnectionError error) {
                // Keeps products whose SKU is non-null and whose price is non-empty. Example: one
                // product with a null SKU, one priced "", and one priced "4.99" leave one priced
                // product.
                List<Product> priced = new ArrayList<>();
                if (entities != null) {
                    for (Product item: entities) {
                        if (item.getSku() != null && !TextUtils.isEmpty(item.getSku().getPrice())) {
                            priced.add(item);
                        }
                    }
                }

                if (!priced.isEmpty() &&
                        ConnectionError.ConnectionErrorType.NoError == error.getType()) {
                    hasPricedProducts = true;
                }

                // Subscription state is taken from the search results only when the caller asked
                // for that check. The first subscribed product sets the parent's flag.
                if (parent.checkSubscription && entities != null) {
                    for (Product item: entities) {
                        if (item.isSubscribed()) {
                            parent.hasSubscription = true;
                            break;
                        }
                    }
                }

                // Reports only when flag bit 0x10000 is clear, passing the priced result and the
                // parent's current subscription flag.
                if ((flags & 0x10000) == 0) {
                    parent.accessCallback.onAccessChecked(hasPricedProducts, parent.hasSubscription);
                }
            }
        }
    }

}
