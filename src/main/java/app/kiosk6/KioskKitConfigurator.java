/*
 * Configuration contract that takes one account service and three managers, and starts an account
 * check whose outcome arrives as a ConnectionError through ErrorCallback.
 */
package app.kiosk6;

import com.ralvavan.utils.service.error.ConnectionError;

import app.titles.TitleRepository;

import connection.service.DataConnection;

import app.issue.IssueManager;

import catalog.FeaturedService;

public interface KioskKitConfigurator {

    public interface ErrorCallback {
        void onError(ConnectionError connectionError);
    }

    void setAccountService(DataConnection dataConnection);

    void setIssueManager(IssueManager issueManager);

    void setSubscriptionManager(FeaturedService featuredService);

    void setTitleManager(TitleRepository titleRepository);

    void verifyAccount(ErrorCallback errorCallback);
}
