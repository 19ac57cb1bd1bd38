/*
 * Holds an account service and three managers, each set once at startup, and resets the managers
 * when an account check completes. verifyAccount registers a listener on the account service; on
 * completion that listener runs clearManagers and then hands the error to the caller's callback.
 */
package app.kiosk6;

import com.ralvavan.utils.service.error.ConnectionError;

import app.titles.TitleRepository;

import callbacks.ConnectionListener;

import connection.service.DataConnection;

import app.issue.IssueManager;

import catalog.FeaturedService;

public class KioskKitManager implements KioskKitConfigurator {
    private DataConnection accountService;
    private IssueManager issueManager;
    private FeaturedService subscriptionManager;
    private TitleRepository titleManager;

    /**
     * Cancels the subscription manager, restarts the issue service and refreshes titles, in that
     * order; all three must have been set, or this throws NullPointerException.
     */
    private void clearManagers() {
        this.subscriptionManager.cancel();
        this.issueManager.restartService();
        this.titleManager.refresh();
    }

    @Override
    public void setTitleManager(TitleRepository newTitleManager) {
        // Only the first non-null value is kept; later calls print a stack trace without throwing
        // and leave the field unchanged, while a null argument leaves the slot open. The other
        // three setters follow the same rule.
        if (this.titleManager == null) {
            this.titleManager = newTitleManager;
        } else {
            new RuntimeException("KioskKit Title Manager " + this.titleManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setIssueManager(IssueManager newIssueManager) {
        if (this.issueManager == null) {
            this.issueManager = newIssueManager;
        } else {
            new RuntimeException("KioskKit Issue Manager " + this.issueManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setSubscriptionManager(FeaturedService newSubscriptionManager) {
        if (this.subscriptionManager == null) {
            this.subscriptionManager = newSubscriptionManager;
        } else {
            new RuntimeException("KioskKit Subscription Manager " + this.subscriptionManager.getClass() + " has already been set. Set this manager only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void setAccountService(DataConnection newAccountService) {
        if (this.accountService == null) {
            this.accountService = newAccountService;
        } else {
            new RuntimeException("KioskKit Account Service " + this.accountService.getClass() + " has already been set. Set this service only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void verifyAccount(final ErrorCallback callback) {
        // The account service must be set before this call. The caller's callback receives the
        // error only after the managers have been reset.
        this.accountService.setCallback(new ConnectionListener() {
            @Override
            public void onComplete(ConnectionError error) {
                KioskKitManager.this.clearManagers();
                callback.onError(error);
            }
        });
    }
}
