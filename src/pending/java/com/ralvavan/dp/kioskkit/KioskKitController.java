package com.ralvavan.dp.kioskkit;

import android.text.TextUtils;

import content.ConnectionCallback;
import issues.IssueIdsLoadCallback;
import issues.IssueListCallback;
import app.query.Filter2;
import app.issues2.IssueListBuilder;
import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.dp.connection.model.Product2;
import com.ralvavan.dp.connection.model.PublicationCollection;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.service.error.ConnectionError;
import kiosk.service.listener.CatalogListener;
import kiosk.service.listener.IssuePageListener;
import kiosk.service.listener.TitleIssueListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controller for Kiosk system
 *
 */
class KioskKitController {

    /**
     * Runs one catalog request for a category and turns the server response into stored
     * categories, issues and titles. The offset is the paging position: only a first page (offset
     * zero or less) clears the old child rows before the new ones are saved.
     */
    class ProductSyncRunnable implements Runnable {

        private CatalogListener listener;
        private String categoryName;
        private Filter2 filter;
        private int offset = 0;

        public ProductSyncRunnable(Filter2 filter, String categoryName,
                                   CatalogListener listener, int offset) {
            super();
            this.filter = filter;
            this.categoryName = categoryName;
            this.listener = listener;
            this.offset = offset;
        }

        @Override
        public void run() {
            // The callback holds this runnable so that every task can reach the category name, the
            // listener and the offset of this request.
            controller.loadContentList(this.filter, new SyncCallbackAdapter(this));
        }

        class SyncCallbackAdapter implements ConnectionCallback {

            private ProductSyncRunnable runnable;

            SyncCallbackAdapter(ProductSyncRunnable runnable) {
                super();
                this.runnable = runnable;
            }

            @Override
            public void onItemsFailed(int totalIssueCount, ConnectionError error) {
                // Failures are forwarded unchanged and nothing is saved. The listener is not
                // checked for null here, unlike in the load callbacks below.
                runnable.listener.onItemsFailed(totalIssueCount, error);
            }

            @Override
            public void onCountFailed(int totalIssueCount, ConnectionError error) {
                runnable.listener.onCountFailed(totalIssueCount, error);
            }

            class CategoryIssuePair {
                List<Category> categories;
                List<Issue> issues;

                public CategoryIssuePair(List<Category> categories,
                                         List<Issue> issues) {
                    super();
                    this.categories = categories;
                    this.issues = issues;
                }
            }

            /**
             * Background task that converts issue models, saves them under the category, notifies
             * the listener on the UI thread, and then rewrites the category-issue links.
             */
            class CategoryIssuesLoadTask
                    extends
                    BaseAsyncTask<Void, Void, CategoryIssuePair> {

                private List<Category2> categoryModels = null;
                private List<Product2> issueModels = null;
                private int issueCount = 0;
                private ConnectionError error = null;

                private List<Category> categories = new ArrayList<Category>();
                private List<Issue> issues = new ArrayList<Issue>();

                public CategoryIssuesLoadTask(
                        List<Category2> categoryModels,
                        List<Product2> issueModels, int issueCount,
                        ConnectionError error) {
                    super();
                    this.categoryModels = categoryModels;
                    this.issueModels = issueModels;
                    this.issueCount = issueCount;
                    this.error = error;
                }

                @Override
                protected CategoryIssuePair doInBackground(Void... params) {

                    // Translate and populate objects
                    this.categories = toCategories(categoryModels);
                    // The returned issue is used as the parent for the category-issue links. When
                    // it is null, no links are built and nothing stale is removed.
                    Issue lastIssue = saveIssuesForCategory(
                            this.categories, this.issueModels,
                            runnable.categoryName, true);

                    // Let the listener show the loaded data on the UI thread
                    if (runnable.listener != null) {
                        // This notifier only sets its own flags and never waits, so this
                        // background thread goes on saving while the UI shows the data.
                        CategoryIssueNotifyRunnable notifier = new CategoryIssueNotifyRunnable(
                                this.categories, this.issues, this.issueCount, this.error, runnable.listener);
                        SafeHandler handler = SafeHandler.getInstance();
                        handler.createUIHandler().post(notifier);
                    }

                    // Remove child categories for this parent
                    if (this.categories != null && !this.categories.isEmpty()) {
                        deleteChildCategories(this.categories, runnable.categoryName);

                        saveCategories(categories);
                    }

                    // This runs after the block above, so a non-empty category list is saved
                    // twice.
                    if (this.categories != null && !this.categories.isEmpty()) {
                        saveCategories(categories);
                    }

                    // Only the first page replaces existing links. Later pages (offset above zero)
                    // append to what the earlier pages saved.
                    if (runnable.offset <= 0 && lastIssue != null) {
                        removeChildIssues(lastIssue);
                    }

                    final List<CategoryIssue> categoryIssues = new ArrayList<CategoryIssue>();
                    if (lastIssue != null) {
                        int i = 0;
                        // This loop reads this.issues, which is never assigned after construction,
                        // so it stays empty. The link list is therefore always empty, and the
                        // saved links are empty too.
                        for (Issue item : this.issues) {
                            categoryIssues.add(new CategoryIssue(item, lastIssue, i));
                            i++;
                        }
                    }

                    saveCategoryIssues(categoryIssues);

                    return new CategoryIssuePair(this.categories, this.issues);
                }

                @Override
                protected void onPostExecute(
                        CategoryIssuePair pair) {
                    // Runs on the UI thread after doInBackground, so onIssuesRefreshed always
                    // comes after the database writes, while onIssuesLoaded may come before them.
                    super.onPostExecute(pair);
                    if ( runnable.listener != null) {
                        runnable.listener
                                .onIssuesRefreshed(runnable.categoryName, pair.issues, pair.categories,
                                        this.issueCount, this.error);
                    }
                }
            }

            /**
             * Delivers the loaded data to the listener on the UI thread. The lists are copied so
             * that the listener gets its own instances.
             */
            class CategoryIssueNotifyRunnable implements Runnable {
                private List<Category> categories = null;
                private List<Issue> issues = null;
                private int issueCount = 0;
                private ConnectionError error = null;
                private CatalogListener listener = null;
                private final Object lock = new Object();
                private AtomicBoolean uiReady = new AtomicBoolean(false);
                private AtomicBoolean uiDone = new AtomicBoolean(false);

                public CategoryIssueNotifyRunnable(
                        List<Category> categories,
                        List<Issue> issues, int issueCount,
                        ConnectionError error, CatalogListener listener) {
                    super();
                    this.categories = categories;
                    this.issues = issues;
                    this.issueCount = issueCount;
                    this.error = error;
                    this.listener = listener;
                }

                @Override
                public void run() {
                    this.listener.onIssuesLoaded(runnable.categoryName, new ArrayList<Issue>(this.issues),
                            new ArrayList<Category>(this.categories),
                            this.issueCount, this.error);
                    // Handshake with the background thread: notify is sent only if that thread has
                    // already marked itself ready. Nothing in this file sets uiReady on this
                    // class, so notify is never called here.
                    synchronized (this.lock) {
                        this.uiDone.set(true);
                        if (this.uiReady.get()) {
                            this.lock.notify();
                        }
                    }
                }
            }

            /**
             * Like CategoryIssuesLoadTask, but for titles. The background thread waits, for at
             * most syncTimeoutMs, until the UI has shown the titles, and only then does it rewrite
             * the database.
             */
            class CategoryTitleSyncTask extends BaseAsyncTask<Void, Void, Void> {
                private List<Category2> categoryModels = null;
                private List<PublicationCollection> titleModels = null;
                private int titleCount = 0;
                private ConnectionError error = null;

                private List<Category> categories = new ArrayList<Category>();
                private List<Title> titles = null;

                private final Object lock = new Object();
                private AtomicBoolean uiReady = new AtomicBoolean(false);
                private AtomicBoolean uiDone = new AtomicBoolean(false);

                public CategoryTitleSyncTask(List<Category2> categoryModels, List<PublicationCollection> titleModels, int titleCount, ConnectionError error) {
                    super();
                    this.categoryModels = categoryModels;
                    this.titleModels = titleModels;
                    this.titleCount = titleCount;
                    this.error = error;
                }

                @Override
                protected Void doInBackground(Void... params) {

                    // Translate and populate objects
                    this.categories = toCategories(categoryModels);
                    final Category lastCategory = getOrCreateCategory(runnable.categoryName);
                    // The category that the title links hang under. When it is null, old title
                    // links are kept and no new links are added.
                    final Category joinCategory = linkCategories(lastCategory, this.categories);
                    this.titles = toTitles(this.titleModels);

                    // Let the listener show the loaded data on the UI thread and wait for it
                    if (runnable.listener != null) {
                        TitleListNotifier notifier = new TitleListNotifier();
                        SafeHandler handler = SafeHandler.getInstance();
                        handler.createUIHandler().post(notifier);
                        try {
                            // uiDone is set before the check so that whichever side comes second
                            // sends or skips notify. If the UI runs first, uiReady is already true
                            // and no wait happens. If the UI runs second, it sees uiDone and
                            // notifies. The timeout stops an endless wait when the UI never runs.
                            synchronized (lock) {
                                uiDone.set(true);
                                if (!uiReady.get()) {
                                    lock.wait(syncTimeoutMs);
                                }
                            }
                        } catch (InterruptedException e) {
                            // When interrupted, the task logs and goes on saving. The interrupt
                            // flag is not restored.
                            e.printStackTrace();
                        }
                    }

                    // Remove child categories for this parent
                    if (this.categories != null && !this.categories.isEmpty()) {
                        deleteChildCategories(this.categories, runnable.categoryName);
                        saveCategories(categories);
                    }

                    // Save the titles
                    this.titles = saveTitleInfos(this.titleModels);

                    // Only the first page (offset zero or less) removes existing title links.
                    // Later pages add to them.
                    if (runnable.offset <= 0 && joinCategory != null) {
                        removeChildTitles(joinCategory);
                    }

                    // Insert the relationships between the category and title
                    // objects
                    final List<CategoryTitle> categoryTitles = new ArrayList<CategoryTitle>();
                    if (joinCategory != null) {
                        int index = 0;
                        for (Title item : this.titles) {
                            // The index keeps the server order within this page. It starts at zero
                            // on every page.
                            categoryTitles.add(new CategoryTitle(item, joinCategory, index));
                            index++;
                        }
                    }

                    saveCategoryTitles(categoryTitles);

                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    super.onPostExecute(param);
                    if (runnable.listener != null) {
                        runnable.listener.onTitlesRefreshed(runnable.categoryName, this.titles,
                                this.categories, this.titleCount, this.error);
                    }
                }

                private class TitleListNotifier implements Runnable {
                    @Override
                    public void run() {

                        // The fields are read from the UI thread. The background thread assigned
                        // them before posting this notifier, and it waits before overwriting
                        // titles.
                        runnable.listener.onTitlesLoaded(runnable.categoryName, new ArrayList<Title>(titles),
                                new ArrayList<Category>(categories),
                                titleCount, error);
                        synchronized (lock) {
                            uiReady.set(true);
                            if (uiDone.get()) {
                                lock.notify();
                            }
                        }
                    }
                }
            }

            /**
             * Task that saves only categories, for responses without issues or titles. It uses the
             * same wait-for-UI handshake as CategoryTitleSyncTask.
             */
            class CategoryOnlySyncTask extends BaseAsyncTask<Void, Void, Void> {

                private List<Category2> categoryModels = null;
                private int categoryCount = 0;
                private ConnectionError error = null;

                private List<Category> categories = new ArrayList<Category>();

                private final Object lock = new Object();
                private AtomicBoolean uiReady = new AtomicBoolean(false);
                private AtomicBoolean uiDone = new AtomicBoolean(false);

                public CategoryOnlySyncTask(
                        List<Category2> categoryModels, int categoryCount, ConnectionError error) {
                    super();
                    this.categoryModels = categoryModels;
                    this.categoryCount = categoryCount;
                    this.error = error;
                }

                @Override
                protected Void doInBackground(Void... arg0) {

                    // Translate and populate objects
                    this.categories = toCategories(categoryModels);
                    final Category lastCategory = getOrCreateCategory(runnable.categoryName);
                    linkCategories(lastCategory, this.categories);

                    // Let the listener show the loaded data on the UI thread and wait for it
                    if (runnable.listener != null) {
                        CategoryListNotifier notifier = new CategoryListNotifier();
                        SafeHandler handler = SafeHandler.getInstance();
                        handler.createUIHandler().post(notifier);
                        try {
                            // Same ordering as in the title task: whichever side arrives last ends
                            // the wait, and syncTimeoutMs limits it.
                            synchronized (lock) {
                                uiDone.set(true);
                                if (!uiReady.get()) {
                                    lock.wait(syncTimeoutMs);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Remove child categories for this parent
                    deleteChildCategories(this.categories, runnable.categoryName);

                    saveCategories(categories);
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    super.onPostExecute(param);
                    if (runnable.listener != null) {
                        runnable.listener.onCategoriesRefreshed(runnable.categoryName, this.categories, this.categoryCount, this.error);
                    }
                }

                class CategoryListNotifier implements Runnable {
                    @Override
                    public void run() {
                        runnable.listener.onCategoriesLoaded(runnable.categoryName, new ArrayList<Category>(categories), categoryCount, error);
                        synchronized (lock) {
                            uiReady.set(true);
                            if (uiDone.get()) {
                                lock.notify();
                            }
                        }
                    }
                }
            }

            @Override
            public void onIssuesLoaded(List<Product2> issueModels,
                          List<Category2> categoryModels, int issueCount,
                          ConnectionError error) {
                // Only a successful response is converted and saved. A failure is passed on with
                // null lists and nothing is written.
                if (ConnectionError.isSuccess(error) == true) {
                    CategoryIssuesLoadTask task = new CategoryIssuesLoadTask(categoryModels, issueModels, issueCount, error);
                    task.submit();
                } else {
                    if (runnable.listener != null) {
                        runnable.listener.onIssuesLoaded(runnable.categoryName, null, null, issueCount, error);
                    }
                }
            }

            @Override
            public void onTitlesLoaded(List<PublicationCollection> titleModels,
                          List<Category2> categoryModels, int totalTitleCount,
                          ConnectionError error) {
                if (ConnectionError.isSuccess(error) == true) {
                    CategoryTitleSyncTask task = new CategoryTitleSyncTask(categoryModels, titleModels, totalTitleCount, error);
                    task.submit();
                } else {
                    if (runnable.listener != null) {
                        runnable.listener.onTitlesLoaded(runnable.categoryName, null, null, totalTitleCount, error);
                    }
                }
            }

            @Override
            public void onCategoriesLoaded(List<Category2> categoryModels,
                          int totalCategoryCount, ConnectionError error) {
                if (ConnectionError.isSuccess(error) == true) {
                    CategoryOnlySyncTask task = new CategoryOnlySyncTask(categoryModels, totalCategoryCount, error);
                    task.submit();
                } else {
                    if (runnable.listener != null) {
                        runnable.listener.onCategoriesLoaded(runnable.categoryName, null, totalCategoryCount, error);
                    }
                }
            }
        }

    }

    /**
     * Turns loaded issue models for a set of title ids into stored issues with their titles and
     * skus attached, then reports them.
     */
    class IssueLoadCallbackAdapter implements IssueIdsLoadCallback {
        private TitleIssueListener listener;
        private boolean notifyOnComplete;

        IssueLoadCallbackAdapter(boolean notifyOnComplete,
                                 TitleIssueListener listener) {
            super();
            this.notifyOnComplete = notifyOnComplete;
            this.listener = listener;
        }

        class TitleIssuePair {
            List<Title> titles;

            List<Issue> issues;

            public TitleIssuePair(List<Title> titles, List<Issue> issues) {
                super();
                this.titles = titles;
                this.issues = issues;
            }
        }

        class IssueLoadTask extends BaseAsyncTask<Void, Void, TitleIssuePair> {
            List sources = null;

            List titleIds = null;

            boolean notifyOnComplete = false;

            ConnectionError error = null;

            public IssueLoadTask(List titleIds, List sources,
                                 boolean notifyOnComplete, ConnectionError error) {
                super();
                this.sources = sources;
                this.titleIds = titleIds;
                this.notifyOnComplete = notifyOnComplete;
                this.error = error;
            }

            @Override
            protected TitleIssuePair doInBackground(Void... params) {
                List<Title> titles = getTitlesByIds(this.titleIds);
                List<String> issueIds = new ArrayList<String>();
                List<Issue> issues = new ArrayList<Issue>();
                List<Source> allSources = new ArrayList<Source>();
                // Any failure during building or saving is only logged. The titles and any issues
                // collected so far are still returned and reported.
                try {

                    IssueListBuilder builder = new IssueListBuilder(null, this.sources);
                    builder.buildIssues();
                    issues.addAll(builder.getIssues());

                    // Attach each issue to its title
                    for (Title title : titles) {
                        // Issues whose title bundle id is null, or matches no loaded title, are
                        // left without a title.
                        for (Issue issue : issues) {
                            if (issue.getTitleBundleId() != null && issue.getTitleBundleId().equals(title.getId()))
                                issue.setTitle(title);
                        }
                    }

                    allSources.addAll(builder.getSources());
                    issueIds.addAll(builder.getInfoStrings());

                    List<Sku> skus = fetchSkus(issueIds);
                    attachSkusToIssues(skus, issues);

                    // The raw models in the sources field are passed here, not the Source list
                    // from the builder. The builder's list goes as the last argument.
                    saveIssuesAndSources(sources, true, issues, allSources);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new TitleIssuePair(titles, issues);
            }

            @Override
            protected void onPostExecute(TitleIssuePair pair) {
                super.onPostExecute(pair);
                // This uses the adapter's flag, while the listener call below uses the task's own
                // field, and those two values can differ.
                if (IssueLoadCallbackAdapter.this.notifyOnComplete) {
                    notifyDataChanged();
                }
                if (listener != null) {
                    listener.onTitlesAndIssues(pair.titles, pair.issues, notifyOnComplete, error);
                }
            }
        }

        @Override
        public void onIssuesLoaded(List<String> titleIds, List<Product2> issueModels,
                      boolean notifyOnComplete,
                      ConnectionError error) {
            IssueLoadTask task = new IssueLoadTask(titleIds, issueModels, notifyOnComplete, error);
            task.submit();
        }
    }

    // Loads a page of issues for one title
    class TitleIssueFetchRunnable implements Runnable {

        private IssuePageListener listener;

        private int limit = 0;

        private int offset = 0;

        private String titleId;

        private Date date;

        private Map params;

        private boolean notifyOnComplete;

        public TitleIssueFetchRunnable(String titleId, Date date, Map params, boolean notifyOnComplete,
                                       IssuePageListener listener, int offset, int limit) {
            super();

            this.limit = limit;
            this.offset = offset;
            this.titleId = titleId;
            this.date = date;
            this.params = params;
            this.notifyOnComplete = notifyOnComplete;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(titleId)) {
                // A null date is replaced by the epoch (new Date(0)), which does not narrow the
                // date range. An empty title id makes no request and never calls the listener.
                controller.loadIssuesByDate(titleId, date == null ? new Date(0) : date, issueFilter,
                        params, new TitleIssueListenerAdapter(this), offset, limit);
            }
        }

        class TitleIssueListenerAdapter implements IssueListCallback {

            private TitleIssueFetchRunnable runnable;

            TitleIssueListenerAdapter(TitleIssueFetchRunnable runnable) {
                this.runnable = runnable;
            }

            class TitleIssueFilterTask extends BaseAsyncTask<Void, Void, Void> {

                private int issueCount = 0;

                private ConnectionError requestError = null;

                private List<Product2> issueModels = null;

                private List<Issue> issues = null;

                private Title title = null;

                private ConnectionError error = null;

                private String titleId;

                public TitleIssueFilterTask(ConnectionError error, String titleId, List<Product2> productModels, int totalCount) {
                    super();

                    requestError = error;
                    this.titleId = titleId;
                    issueModels = productModels;
                    issueCount = totalCount;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    error = requestError;
                    issues = new ArrayList<Issue>();
                    title = getTitleById(titleId);
                    // The issue list stays empty on failure or on an empty page. Because isSuccess
                    // is checked first, a failed request never reads issueModels.
                    if (ConnectionError.isSuccess(requestError) == true && !issueModels.isEmpty()) {
                        // Save the issues of this title
                        issues.addAll(saveIssuesForTitle(title, issueModels, true));
                        // Keep only the available issues
                        issues = (List<Issue>) CollectionsUtils.filter(issues, new CollectionsUtils.Predicate<Issue>() {

                            @Override
                            public boolean apply(Issue issue) {
                                return isIssueAvailable(issue);
                            }
                        });
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    super.onPostExecute(param);
                    if (notifyOnComplete) {
                        notifyDataChanged();
                    }
                    if (runnable.listener != null) {
                        runnable.listener.onIssuesPaged(title, issues, issueCount, error);
                    }
                }
            }

            /**
             * Left empty: only paged results are handled by this callback.
             */
            @Override
            public void onIssuesReceived(String titleId, List<Product2> productModels,
                          ConnectionError error) {
            }

            @Override
            public void onIssuesPageLoaded(String titleId, List<Product2> productModels,
                          int totalCount, ConnectionError error) {
                if (ConnectionError.isSuccess(error) == true) {
                    TitleIssueFilterTask task = new TitleIssueFilterTask(error, titleId, productModels, totalCount);
                    task.submit();
                } else {
                    if (runnable.listener != null) {
                        // On failure the title and the issue list are null, and only the count and
                        // the error are set.
                        runnable.listener.onIssuesPaged(null, null, totalCount, error);
                    }
                }
            }
        }
    }
}
