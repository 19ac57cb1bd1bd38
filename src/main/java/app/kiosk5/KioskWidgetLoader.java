/*
 * Loads data for stitch widgets by widget type. load fetches the container, a category or a title,
 * and loadPage fetches a page of its contents. Results go to the listener with the widget, the
 * data and the error. Title pages take two steps: the title is loaded, then its issues are
 * searched through two nested callbacks. Most list callbacks pass a result on only when it has
 * items or flag bit 0x10000 is clear.
 */
package app.kiosk5;

import android.content.Context;
import android.util.Pair;

import app.callback2.ResultCallback;
import app.category2.CategoryService;
import app.content3.ContentStore;
import app.cyneza.CyneZaManager;
import app.titles.TitleRepository;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.utils.service.error.ConnectionError;
import app.issue.IssueManager;
import kiosk.KioskKitManager;
import app.service2.GenericLoader;

import java.util.List;

public class KioskWidgetLoader implements GenericLoader<StitchWidgetInterface, Object, Pair<Object, List>> {
    protected Context context;
    protected CategoryService categoryService;
    protected TitleRepository titleService;
    protected IssueManager issueService;
    protected ContentStore contentStore;
    protected KioskKitManager productService;


    public KioskWidgetLoader(Context context) {
        this.context = context;

        // All services are read from CyneZaManager at construction, so its factories must be set
        // before this loader is built.
        categoryService = CyneZaManager.getInstance().getKioskKitFactory().getLibraryService();

        titleService = CyneZaManager.getInstance().getKioskKitFactory().getSyncService();
        issueService = CyneZaManager.getInstance().getKioskKitFactory().getDownloadService();
        contentStore = CyneZaManager.getInstance().getService2();
        // The product service is the presentation factory's parser, so this loader depends on that
        // factory as well as on the kiosk kit factory.
        productService = CyneZaManager.getInstance().getPresentationFactory().getParser();
    }

    @Override
    public void loadPage(final StitchWidgetInterface swi,  int page, final ResultListener<StitchWidgetInterface, Pair<Object, List>> inCallback) {
        // Types other than CATEGORY, TITLE and stitchView are ignored, and the listener is never
        // called for them.
        switch(swi.getType()) {
            case CATEGORY:
                loadCategoryIssues(swi, page, inCallback);
                break;
            case TITLE:
                loadTitleIssues(swi, page, inCallback);
                break;
            case stitchView:
                loadStitchViewIssues(swi, inCallback);
                break;
        }
    }

    @Override
    public void load(StitchWidgetInterface swi, ContainerListener<StitchWidgetInterface, Object> inCallback) {
        switch(swi.getType()) {
            case CATEGORY:
                loadCategories(swi, inCallback);
                break;

            case TITLE:
                loadTitles(swi, inCallback);
                break;

            case stitchView:
                loadStitchView(swi, inCallback);
                break;
        }
    }

    protected void loadCategories(final StitchWidgetInterface swi, final ContainerListener<StitchWidgetInterface, Object> inCallback) {
        // The result is passed on as it comes, including a null category, with no flag filter.
        categoryService.fetchCategory(swi.getLabel(), 259, new ResultCallback<Category>() {
            @Override
            public void onResult(Category entity, int flags, ConnectionError error) {
                if (null != inCallback)
                    inCallback.onContainer(swi, entity, error);
            }

        });
    }

    protected void loadCategoryIssues(final StitchWidgetInterface swi, int page, final ResultListener<StitchWidgetInterface, Pair<Object, List>> inCallback) {
        // The page is passed through, with -1 as the next argument.
        productService.loadCategoryContents(swi.getLabel(), 259, page, -1, new KioskKitManager.CategoryCallback() {
            @Override
            public void onCategoriesLoaded(Category category, List<Category> list, int flags, ConnectionError error) {
                // Example: flags 0x10000 with an empty list is dropped; flags 0x10000 with three
                // items is passed on; flags 0 with a null list is passed on with a null list.
                if ((null != list && list.size() > 0) || (flags & 0x10000) == 0) {
                    if (null != inCallback)
                        inCallback.onResult(swi, new Pair<Object, List>(category, list), error);

                }
            }

            @Override
            public void onTitlesLoaded(Category category, List<Title> list, int flags, ConnectionError error) {
                if ((null != list && list.size() > 0) || (flags & 0x10000) == 0) {
                    if (null != inCallback)
                        inCallback.onResult(swi, new Pair<Object, List>(category, list), error);

                }
            }

            @Override
            public void onIssuesLoaded(Category category, List<IssueKiosk> list, int flags, ConnectionError error) {
                if ((null != list && list.size() > 0) || (flags & 0x10000) == 0) {
                    if (null != inCallback)
                        inCallback.onResult(swi, new Pair<Object, List>(category, list), error);

                }
            }

            @Override
            public void onCategoryError(Category category, int flags, ConnectionError error) {
                // Only a failure is reported here, as the category with a null list.
                if (!ConnectionError.isSuccess(error)) {
                    if (null != inCallback)
                        inCallback.onResult(swi, new Pair<Object, List>(category, null), error);
                }
            }
        });
    }


    protected void loadTitles(final StitchWidgetInterface swi, final ContainerListener<StitchWidgetInterface, Object> inCallback) {
        // The title is passed on as it comes, even when null, with no flag filter.
        titleService.loadTitle(swi.getLabel(), 259, new ResultCallback<Title>() {

            @Override
            public void onResult(Title entity, int flags, ConnectionError error) {
                if (null != inCallback)
                    inCallback.onContainer(swi, entity, error);

            }
        });
    }

    protected void loadTitleIssues(final StitchWidgetInterface swi, final int page, final ResultListener<StitchWidgetInterface, Pair<Object,List>> inCallback) {
        // TitleIssuesCallback holds the page and listener until the title arrives.
        titleService.loadTitle(swi.getLabel(), 259, new TitleIssuesCallback(this, page, inCallback, swi));
    }

    public void loadStitchViewIssues(final StitchWidgetInterface swi, final ResultListener<StitchWidgetInterface, Pair<Object, List>> inCallback) {
    }

    protected void loadStitchView(StitchWidgetInterface swi, ContainerListener<StitchWidgetInterface, Object> inCallback) {
    }

        /**
         * First step of a title page: it turns the loaded title into an issue search for the same
         * page.
         */
        class TitleIssuesCallback implements ResultCallback<Title> {
            final KioskWidgetLoader loader;
            final int page;
            final ResultListener callback;
            final StitchWidgetInterface swi;

            @Override
            public void onResult(Title title, int flags, ConnectionError error) {
                if (null != title) {
                    loader.issueService.searchIssues(title.getId(),
                            259,
                            page, -1, new TitleIssuesListCallback(TitleIssuesCallback.this, title));
                } else {
                    // With no title, the widget gets Pair(null, null) with the load's error, and
                    // no issue search is made.
                    callback.onResult(swi, new Pair(null, null), error);
                }
            }
            TitleIssuesCallback(KioskWidgetLoader kioskwidgetloader, int page, ResultListener inCallback, StitchWidgetInterface swi) {
                this.loader = kioskwidgetloader;
                this.page = page;
                this.callback = inCallback;
                this.swi = swi;
            }


        /**
         * Nested inside TitleIssuesCallback, so the callback read in onResult is the outer
         * instance's listener; the constructor parameter of that name only applies inside the
         * constructor.
         */
        class TitleIssuesListCallback implements ResultCallback<List<IssueKiosk>> {
            final KioskWidgetLoader.TitleIssuesCallback parent;
            final Title title;

            @Override
            public void onResult(List<IssueKiosk> result, int flags, ConnectionError error) {
                // Same filter as the category lists: an empty or null issue list is dropped only
                // while flag bit 0x10000 is set.
                if ((null != result && result.size() > 0) || (flags & 0x10000) == 0) {
                    if (null != callback)
                        callback.onResult(parent.swi, new Pair(title, result), error);

                }
            }
            TitleIssuesListCallback(KioskWidgetLoader.TitleIssuesCallback callback, Title title) {
                this.parent = callback;
                this.title = title;
            }
        }

    }
}
