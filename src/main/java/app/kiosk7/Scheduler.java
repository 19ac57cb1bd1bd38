/*
 * Contract for a scheduler that is wired once at startup with title, issue and subscription
 * managers and a restore service. It then loads issues, exposes a list of ids, and notifies
 * registered error listeners and subscribers.
 */
package app.kiosk7;

import app.common.StringProvider;
import app.issue.IssueManager;
import catalog.FeaturedService;
import app.titles.TitleRepository;
import app.update.listeners.UpdateListener;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface Scheduler {
    public interface ErrorListener {
        void onError(ConnectionError error);
    }

    /**
     * Its string value is the key under which an implementation notifies each subscriber at most
     * once.
     */
    public interface Subscriber extends StringProvider {
        void onSubscribed();
    }
    void setTitleManager(TitleRepository titleRepository);

    void setIssueManager(IssueManager issueManager);

    void setSubscriptionManager(FeaturedService featuredService);

    List<String> getLoadedIds();

    void setRestoreService(UpdateListener updateListener);

    void subscribe(Subscriber titleManager);

    void loadIssues(IssueLoadListener issueLoadListener);

    void removeListener(ErrorListener titleManager);

    void addListener(ErrorListener titleManager);
}
