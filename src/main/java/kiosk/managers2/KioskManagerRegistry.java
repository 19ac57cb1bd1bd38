/*
 * Declares the purchase coordinator's contract: one-time injection of the title, issue and
 * subscription managers, listener registration, ready notification and starting a purchase.
 * PurchaseListener receives each purchase outcome. ReadyListener adds onReady to StringProvider,
 * whose value KioskManager uses as the deduplication tag.
 */
package kiosk.managers2;

import android.app.Activity;

import com.ralvavan.dp.kioskkit.model.Product;

import app.common.StringProvider;
import app.issue.IssueManager;
import app.purchase.PurchaseResult;
import catalog.FeaturedService;
import app.titles.TitleRepository;

public interface KioskManagerRegistry {
    interface PurchaseListener {
        void onPurchaseUpdate(Product product, String uid, PurchaseResult result);
    }
    interface ReadyListener extends StringProvider {
        void onReady();
    }
    void setTitleManager(TitleRepository titleManager);
    void setIssueManager(IssueManager issueManager);
    void setSubscriptionManager(FeaturedService subscriptionManager);
    void notifyReady(ReadyListener listener);
    void addListener(PurchaseListener listener);
    void purchase(Activity activity, Product product, String uid, String reference, PurchaseListener listener);
    void removeListener(PurchaseListener listener);
}
