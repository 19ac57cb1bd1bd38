/*
 * Coordinates in-app purchases. purchase reports an event and hands the product to the
 * subscription manager. When the result arrives, it reports success or failure events, resets the
 * managers after a success, and notifies the caller's listener and then every registered listener.
 * The title, issue and subscription managers are injected once at startup, and all three must be
 * set before a purchase succeeds. Ready notifications wait until a purchase result has arrived and
 * are deduplicated by each ReadyListener's string tag.
 */
package kiosk.managers2;

import android.app.Activity;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback2.ResultCallback;
import app.cyneza.CyneZaManager;
import app.purchase.PurchaseCallback;
import builder.ContentBuilder;
import app.issue.IssueManager;
import app.purchase.PurchaseResult;
import request.StoreModelRequestManager;
import catalog.FeaturedService;
import app.titles.TitleRepository;

public class KioskManager implements KioskManagerRegistry {
    private TitleRepository titleManager;
    private IssueManager issueManager;
    private FeaturedService subscriptionManager;

    private CopyOnWriteArrayList<PurchaseListener> purchaseListeners;
    /**
     * Tags of ReadyListeners already handled. A tag in this list blocks further onReady calls
     * until reset clears it, and two listeners with the same tag count as one.
     */
    private CopyOnWriteArrayList<String> eventListeners;

    /**
     * Becomes true on the first purchase result, success or failure, and stays true; before that,
     * notifyReady does nothing.
     */
    private boolean purchaseNotification = false;

    public KioskManager() {
        purchaseListeners = new CopyOnWriteArrayList<>();
        eventListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns true only when the tag is new, and records it as a side effect.
     */
    private boolean checkEventListener(ReadyListener listener) {
        String tag = listener.getValue();
        if (!eventListeners.contains(tag)) {
            eventListeners.add(tag);
            return true;
        }
        return false;
    }

    /**
     * Uses all three managers, so it fails with a NullPointerException if any setter was never
     * called. Clearing the tags lets every ReadyListener receive onReady again.
     */
    private void reset() {
        subscriptionManager.cancel();
        issueManager.restartService();
        titleManager.refresh();
        eventListeners.clear();
    }

    private void notifyListeners(Product product, String uid, PurchaseResult result) {
        for (PurchaseListener listener : purchaseListeners) {
            listener.onPurchaseUpdate(product, uid, result);
            if (listener instanceof ReadyListener) {
                checkEventListener((ReadyListener) listener);
            }
        }
    }

    /**
     * A second call keeps the first manager and only prints a stack trace; nothing is thrown. The
     * other two setters behave the same way.
     */
    @Override
    public void setTitleManager(TitleRepository titleManager) {
        if (this.titleManager == null) {
            this.titleManager = titleManager;
        } else {
            RuntimeException e = new RuntimeException(
                    "KioskKit Title Manager " + this.titleManager.getClass() + " has already been set. " +
                            "Set this manager only once when application is starting.");
            e.printStackTrace();
        }
    }

    @Override
    public void setIssueManager(IssueManager issueManager) {
        if (this.issueManager == null) {
            this.issueManager = issueManager;
        } else {
            RuntimeException e = new RuntimeException(
                    "KioskKit Issue Manager " + this.issueManager.getClass() + " has already been set. " +
                            "Set this manager only once when application is starting.");
            e.printStackTrace();
        }
    }

    @Override
    public void setSubscriptionManager(FeaturedService subscriptionManager) {
        if (this.subscriptionManager == null) {
            this.subscriptionManager = subscriptionManager;
        } else {
            RuntimeException e = new RuntimeException(
                    "KioskKit Subscription Manager " + this.subscriptionManager.getClass() + " has already been set. " +
                            "Set this manager only once when application is starting.");
            e.printStackTrace();
        }
    }

    @Override
    public void notifyReady(ReadyListener listener) {
        // Example: after a purchase result, the first call with tag T runs onReady and records T;
        // a second call with T does nothing.
        if (purchaseNotification && checkEventListener(listener)) {
            listener.onReady();
        }
    }

    @Override
    public void addListener(PurchaseListener listener) {
        if (!purchaseListeners.contains(listener)) {
            purchaseListeners.add(listener);
        }
    }

    @Override
    public void purchase(Activity activity, final Product product, final String uid, final String reference, final PurchaseListener listener) {
        reportEvent(product, uid, 10, reference);

        subscriptionManager.purchaseProduct(activity, product, uid, new PurchaseCallback() {
            @Override
            public void onPurchaseResult(Product bProduct, String bAppUid, PurchaseResult bResult) {
                if (PurchaseResult.SUCCESS.equals(bResult)) {
                    reportEvent(bProduct, bAppUid, 11, reference);
                    reportEvent(bProduct, bAppUid, 18, reference);

                    // reset runs before notifyListeners, which then records the tags of registered
                    // ReadyListeners again. A later notifyReady for those listeners therefore
                    // skips onReady, while an unregistered listener still gets it.
                    reset();
                } else {
                    reportEvent(bProduct, bAppUid, 12, reference);
                }
                purchaseNotification = true;
                // The passed listener hears the result first; if it is also registered, it is
                // notified twice.
                listener.onPurchaseUpdate(bProduct, bAppUid, bResult);
                notifyListeners(bProduct, bAppUid, bResult);
            }
        });
    }

    @Override
    public void removeListener(PurchaseListener listener) {
        if (purchaseListeners != null) {
            purchaseListeners.remove(listener);
        }
    }

    /**
     * Needs titleManager to be set, and a null product reports nothing. The event is sent only
     * after the product's titles load, and only if a ContentBuilder is registered with the
     * ServiceLocator; the code is passed as the builder's priority.
     */
    public void reportEvent(final Product product, final String uid, final int code, final String referTitle) {
        if (product != null) {
            titleManager.loadTitlesByIds(product.getTitleIDs(), 1, false, 0, 0, new ResultCallback<List<Title>>() {
                @Override
                public void onResult(List<Title> result, int flags, ConnectionError error) {
                    StoreModelRequestManager requestManager = CyneZaManager.getInstance().getControllerFactory().createHelper();
                    ContentBuilder builder = ServiceLocator.getInstance().getService(ContentBuilder.class);
                    if (builder != null) {
                        builder.setTitles(result).setProduct(product).setSku(product.getSku()).setMetadata(referTitle).setPriority(code);
                        requestManager.handleRequest(builder);
                    }
                }
            });
        }
    }
}
