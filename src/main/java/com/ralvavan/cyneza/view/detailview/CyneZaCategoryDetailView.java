/*
 * Category detail screen built on a ListHolder. updateModel clears state, shows the loading
 * overlay and asks the CategoryProvider for the category. onCategoryLoaded builds an optional
 * header row (categoryItem) from the category's header images and sets the action bar title. The
 * titles, categories and issues callbacks all go through loadContent, which turns the items into
 * DataRequest rows on an AsyncTask. Back on the main thread it hides the overlay and picks between
 * a horizontal list and a grid. It then hands the rows and the header to TitleDetailListUpdater.
 * The view must be hosted by an AppCompatActivity, because its context is cast to one.
 */
package com.ralvavan.cyneza.view.detailview;

import view.utils.Pixels;

import app.kiosk.catalog.KioskItem;
import app.graphics.LoadingOverlay;
import app.model.MediaItem;
import app.cyneza.CyneZaManager;
import app.ixvetia.CyneZaPrefs;
import app.ui.util.ViewHelper;
import app.videobanner.ModelBindable;

import cellfactory.CellViewFactory;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.cyneza.data.DataRequest;
import com.ralvavan.cyneza.data.TitleListItem;
import com.ralvavan.cyneza.view.cellview.IssueCellView;
import com.ralvavan.cyneza.view.cellview.CyneZaCellView;
import com.ralvavan.cyneza.view.detailview.generic.CyneZaHighlightGenericView;
import com.ralvavan.cyneza.view.listview.WidgetListView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import app.callback.CategoryDetailCallback;

import resources.DimenRes;
import resources.IntegerRes;
import resources.KioskSearchLayouts;

import app.view.contract.CellViewFactoryContract;

import app.widget.WidgetFactory;

import app.widget.view.AbsWidgetView;

import app.storelist.ListAdapter;
import adapters.TitleListAdapter;

import app.service2.CategoryProvider;

import recycler.CategoryListener;
import recycler.ListHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CyneZaCategoryDetailView extends FrameLayout
    implements ModelBindable<String>, CategoryDetailCallback, CategoryListener<DataRequest>
{
    /**
     * Cached from getContext() in initDependencies and used for header height conversion.
     */
    protected Context context;

    protected ListHolder<DataRequest> listHolder;
    protected CellViewFactory viewModelFactory;
    protected CategoryProvider dataLoader;

    protected String categoryId;
    protected Category category;
    protected DataRequest categoryItem;

    protected int maxHorizontalCount;
    protected int minHorizontalCount;
    /**
     * Pixel gap passed to every TitleListItem built for the horizontal list.
     */
    private final int spacing;

    public CyneZaCategoryDetailView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CyneZaCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Dependencies are created inside the constructor, and the ListHolder takes this view as
        // its CategoryListener for adapters and layout managers.
        initDependencies();
        spacing = getResources().getDimensionPixelSize(DimenRes.titleListSpacing);
    }

    /**
     * Shared by the three list callbacks. items may hold Titles, Categories or IssueKiosks, and
     * each is converted through viewModelFactory.
     */
    private void loadContent(final List<?> items, final Category selectedCategory, final ConnectionError error)
    {
        new AsyncTask<Void, Void, Pair<List<TitleListItem>, List<DataRequest>>>()
        {
            @Override
            protected Pair<List<TitleListItem>, List<DataRequest>> doInBackground(Void... v)
            {
                List<DataRequest> requests = new ArrayList<>();
                List<TitleListItem> titleListItems = new ArrayList<>();

                if (selectedCategory != null)
                {
                    // The cover ratio is set on the shared factory before any cell is created, so
                    // every cell in this batch uses the selected category's ratio.
                    viewModelFactory.setScale(ViewHelper.getCoverRatio(selectedCategory.getMetaDatas()));
                }

                if (items != null)
                {
                    int size = items.size();

                    for (Object d : items)
                    {
                        KioskItem viewModel = viewModelFactory.createCellView(d);

                        // The third argument is the row's count. Elsewhere in these views it is 0
                        // for headers and 4 for error rows, the same values createViewHolder maps
                        // to the highlight and no-content views.
                        requests.add(new DataRequest(viewModel.getKey(), viewModel, viewModel.getCount()));

                        // Only batches of fewer than 5 items get horizontal title entries. For
                        // example, 3 Titles give 3 rows and 3 TitleListItems, while 5 Titles give
                        // 5 rows and none.
                        if (size < 5 && d instanceof Title)
                        {
                            titleListItems.add(new TitleListItem((Title) d, spacing));
                        }
                    }
                }

                return new Pair<>(titleListItems, requests);
            }

            @Override
            protected void onPostExecute(Pair<List<TitleListItem>, List<DataRequest>> pair)
            {
                // Runs on the main thread. The overlay is hidden on both success and failure.
                LoadingOverlay.setLoadingVisible(CyneZaCategoryDetailView.this, false);

                displayContent(pair, error);
                // The updater receives the rows, the header and the error even when loading
                // failed.
                TitleDetailListUpdater.handleLoadResult(listHolder, pair.second, categoryItem, error);
            }
        }.execute();
    }

    private void displayContent(Pair<List<TitleListItem>, List<DataRequest>> result,
                                ConnectionError error)
    {
        // The layout is switched only on success. A failed load keeps the current adapter and
        // manager.
        if (ConnectionError.isSuccess(error))
        {
            RecyclerView.Adapter adapter = null;
            RecyclerView.LayoutManager manager = null;
            int size = result.second.size();

            // Switches to a horizontal LinearLayoutManager only when fewer than 5 rows include
            // title items and a grid is showing. GridLayoutManager extends LinearLayoutManager, so
            // in every other case the else branch rebuilds the grid, even when one is already set.
            if (size < 5 && !result.first.isEmpty())
            {
                if (listHolder.getLayoutManager() instanceof GridLayoutManager)
                {
                    adapter = createHorizontalAdapter(result.first);
                    manager = new LinearLayoutManager(getContext());
                }
            } else if (listHolder.getLayoutManager() instanceof LinearLayoutManager)
            {
                // The adapter wraps the holder's own item list, which TitleDetailListUpdater then
                // fills.
                adapter = createAdapter(listHolder.getItems());
                manager = createLayoutManager();
            }

            // Both values are non-null only when one of the two branches ran. Otherwise the
            // RecyclerView is left as it is.
            if (adapter != null && manager != null)
            {
                listHolder.getRecyclerView().setAdapter(adapter);
                listHolder.getRecyclerView().setLayoutManager(manager);
            }
        }
    }

    private RecyclerView.Adapter createHorizontalAdapter(List<TitleListItem> items)
    {
        TitleListAdapter listAdapter = new TitleListAdapter(items, new ListAdapter.ViewHolderFactory()
        {
            @Override
            public ListAdapter.ItemViewHolder createViewHolder(ViewGroup parent, int viewType)
            {
                // The factory registered in ServiceLocator under CellViewFactoryContract must
                // produce WidgetListView instances, or the cast fails.
                WidgetFactory<AbsWidgetView> factory = (WidgetFactory<AbsWidgetView>) ServiceLocator.getInstance().getService(CellViewFactoryContract.class);

                WidgetListView view = (WidgetListView) factory.createView(getContext());

                return new ListAdapter.ItemViewHolder<>(view);
            }
        });

        return listAdapter;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager()
    {
        // Span count comes from a resource. Cell types 50 to 53 take one span and every other type
        // takes the full row. For example, with 3 spans the header fills a row and cells sit three
        // per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(IntegerRes.gridSpanCount));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                int spanSize = layoutManager.getSpanCount();
                int type = listHolder.getAdapter().getItemViewType(position);

                switch (type)
                {
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                        spanSize = 1;
                        break;
                }

                return spanSize;
            }
        });

        return layoutManager;
    }

    @Override
    public void onCategoryLoaded(Category category, ConnectionError error)
    {
        // A null category is treated like a failure.
        if (ConnectionError.isSuccess(error) && category != null)
        {
            this.category = category;

            List<String> headers = category.getHeaderImagesIds();

            // A header row exists only when the category has header image ids. Otherwise
            // categoryItem stays null after updateModel's reset.
            if (CollectionUtils.isNotEmpty(headers))
            {
                MediaItem mediaItem = new MediaItem(category.getId());
                mediaItem.setTitle(category.getName());
                mediaItem.setSubtitle(category.getDescription());
                mediaItem.setTags(headers);

                HashMap<String, Object> metaDataObject = category.getMetaDatas();

                if (metaDataObject != null)
                    mediaItem.setPriority(Pixels.toPixels(ViewHelper.getHeaderHeight(context, metaDataObject)));

                categoryItem = new DataRequest(mediaItem.getUrl(), mediaItem, 0);
            }

            // The cast requires an AppCompatActivity host.
            ActionBar ab = ((AppCompatActivity) getContext()).getSupportActionBar();

            if (ab != null)
                ab.setTitle(category.getName());

            // Starts with an empty row list plus the header. The items arrive later through the
            // list callbacks.
            TitleDetailListUpdater.insertAndRefresh(listHolder, new ArrayList<DataRequest>(), categoryItem);
        }
        else if (this.category == null)
        {
            LoadingOverlay.setLoadingVisible(this, false);
            listHolder.showError(error);
        }
    }

    protected void initDependencies()
    {
        context = getContext();
        listHolder = ListHolder.create(this);
        viewModelFactory = new CellViewFactory(context);
        // Created only when not already assigned.
        if (dataLoader == null) dataLoader = CyneZaManager.getInstance().getControllerFactory().createWidgetFactory();

        // Read from preferences, defaulting to 2 and 10.
        minHorizontalCount = CyneZaPrefs.getIntPref(getContext(), "minNumberForHorizontalListViewDisplay", 2);
        maxHorizontalCount = CyneZaPrefs.getIntPref(getContext(), "maxNumberForHorizontalListViewDisplay", 10);
    }

    @Override
    public void updateModel(String id)
    {
        // Null or empty ids leave the current content and state unchanged.
        if (id != null && !TextUtils.isEmpty(id))
        {
            categoryId = id;

            // Clearing these makes a failed load for the new id show the error instead of the
            // previous category.
            categoryItem = null;
            category = null;

            LoadingOverlay.setLoadingVisible(this, true);
            listHolder.reset();

            loadCategory();
        }
    }

    protected void loadCategory()
    {
        dataLoader.onContent(categoryId, this);
    }

    @Override
    public View createView()
    {
        // With attachToRoot true, the layout is added to this frame and the frame itself is
        // returned.
        return LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.cyneZaCategoryDetailView, this, true);
    }

    @Override
    public void onTitlesLoaded(final List<Title> titles, final Category category, final ConnectionError error)
    {
        loadContent(titles, category, error);
    }

    @Override
    public void onCategoriesLoaded(final List<Category> categories, final Category category, final ConnectionError error)
    {
        loadContent(categories, category, error);
    }

    @Override
    public void onIssuesLoaded(final List<IssueKiosk> issues, final Category category, final ConnectionError error)
    {
        loadContent(issues, category, error);
    }

    @Override
    public ListAdapter createAdapter(List<DataRequest> items)
    {
        // Maps 0 to the highlight header, 4 to the no-content row, 50, 51 and 53 to
        // CyneZaCellView, and 52 to IssueCellView. Any other type gets a null holder.
        return new ListAdapter(items, new ListAdapter.ViewHolderFactory()
        {
            @Override
            public ListAdapter.ItemViewHolder createViewHolder(ViewGroup parent, int viewType)
            {
                ListAdapter.ItemViewHolder viewHolder = null;
                final LayoutInflater inflater = LayoutInflater.from(getContext());

                switch (viewType)
                {
                    case 0:
                        viewHolder = new ListAdapter.ItemViewHolder<>((CyneZaHighlightGenericView) inflater.inflate(KioskSearchLayouts.highlightGenericView, parent, false));
                        break;
                    case 4:
                        viewHolder = new ListAdapter.ItemViewHolder<>((BaseListNoContentItemView) inflater.inflate(KioskSearchLayouts.baseListNoContentItem, parent, false));
                        break;
                    case 50:
                    case 51:
                    case 53:
                        viewHolder = new ListAdapter.ItemViewHolder<>((CyneZaCellView) inflater.inflate(KioskSearchLayouts.cyneZaCellView, parent, false));
                        break;
                    case 52:
                        viewHolder = new ListAdapter.ItemViewHolder<>((IssueCellView) inflater.inflate(KioskSearchLayouts.issueCellView, parent, false));
                        break;
                }

                return viewHolder;
            }
        });
    }
}
