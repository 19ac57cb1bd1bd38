/*
 * Shows one title's detail screen as a grid list, with a header highlight built from the title
 * followed by one cell per issue. updateModel takes a title id, shows the loading overlay and asks
 * titleService for the title and its issues through one listener. onTitleLoaded stores the title,
 * builds the header item and sets the list to that header alone. onIssuesLoaded turns the issues
 * into items on a background AsyncTask and hands them, with the header, to TitleDetailListUpdater.
 * headerItem and title are the state the two callbacks share, and updateModel clears both before
 * each fetch.
 */
package com.ralvavan.cyneza.view.detailview;

import view.utils.Pixels;

import app.kiosk.catalog.IssueItem;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.MediaItem;
import app.graphics.LoadingOverlay;
import app.cyneza.CyneZaManager;
import app.ui.util.ViewHelper;
import cellfactory.CellViewFactory;
import app.callback.TitleWithIssuesListener;
import resources.IntegerRes;
import res.KioskSearchLayouts;
import app.videobanner.ModelBindable;
import app.storelist.ListAdapter;
import app.service2.TitleWithIssuesService;
import recycler.CategoryListener;
import recycler.ListHolder;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.cyneza.data.DataRequest;
import com.ralvavan.cyneza.view.cellview.IssueCellView;
import com.ralvavan.cyneza.view.detailview.generic.CyneZaHighlightGenericView;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CyneZaTitleDetailView extends FrameLayout implements ModelBindable<String>, CategoryListener<DataRequest> {

    protected Context context;

    /**
     * Id of the title being shown; only updateModel sets it, and only with a non-empty value.
     */
    protected String titleId;

    protected CellViewFactory itemFactory;
    protected ListHolder<DataRequest> adapter;

    /**
     * Header row built from the title's header images; it stays null when the title has none, and
     * lists are then built without a header.
     */
    protected DataRequest headerItem;
    /**
     * Title from the last successful title load; cleared at each new fetch, so a failed title load
     * shows an error only when no title has loaded for the current id.
     */
    protected Title title;

    protected TitleWithIssuesService titleService;

    public CyneZaTitleDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CyneZaTitleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        context = getContext();
        adapter = ListHolder.create(this);
        itemFactory = new CellViewFactory(getContext());

        // Creates the resolver only if titleService is still unset when initViews runs.
        if (titleService == null) {
            titleService = CyneZaManager.getInstance().getControllerFactory().createResolver();
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // With a span count of 3 from grid_span_count, issue cells sit three to a row while the
        // header and the no-content item each take a row of 3 spans.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
                getResources().getInteger(IntegerRes.grid_span_count));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int spanCount = layoutManager.getSpanCount();
                // Issue cells take a single span, every other item fills the whole row
                return adapter.getAdapter().getItemViewType(i) == 52 ? 1 : spanCount;
            }
        });
        return layoutManager;
    }

    @Override
    public ListAdapter createAdapter(List<DataRequest> dataRequestList) {
        return new ListAdapter(
                dataRequestList, new ListAdapter.ViewHolderFactory() {
            @Override
            public ListAdapter.ItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // 0 is the type given to the header DataRequest and 4 the type of the no-content
                // item built in TitleDetailListUpdater; any type not listed here returns null
                // instead of a holder.
                switch (viewType) {
                    case 0:
                        return new ListAdapter.ItemViewHolder<>(
                                (CyneZaHighlightGenericView) LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.highlight_generic_view, parent, false));
                    case 4:
                        return new ListAdapter.ItemViewHolder<>(
                                (BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.no_content_item, parent, false));
                    case 52:
                        return new ListAdapter.ItemViewHolder<>(
                                (IssueCellView) LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.issue_cell, parent, false));
                    default: {
                        return null;
                    }
                }
            }
        });
    }

    @Override
    public View createView() {
        // Inflates with attach set to true, so the layout's views are added to this FrameLayout
        // and this view is what gets returned.
        return LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.title_detail_view, this, true);
    }

    @Override
    public void updateModel(String model) {
        // A null or empty id is ignored and the current list stays as it is.
        if (model != null && !TextUtils.isEmpty(model)) {
            titleId = model;
            // Clearing header and title first means this fetch starts from a blank state, and the
            // error check in onTitleLoaded sees no stored title.
            headerItem = null;
            title = null;

            LoadingOverlay.setLoadingVisible(this, true);

            adapter.refresh();

            titleService.fetch(titleId, new TitleWithIssuesListener() {
                @Override
                public void onTitleLoaded(Title title, ConnectionError error) {
                    // On a failed or empty title load, the error replaces the list only while no
                    // title is stored; otherwise the call returns and leaves the current content.
                    if (!ConnectionError.isSuccess(error) || title == null) {
                        if (CyneZaTitleDetailView.this.title == null) {
                            LoadingOverlay.setLoadingVisible(CyneZaTitleDetailView.this, false);
                            adapter.showError(error);
                        }
                        return;
                    }

                    CyneZaTitleDetailView.this.title = title;

                    List<String> images = title.getHeaderImages();
                    if (CollectionUtils.isNotEmpty(images)) {
                        MediaItem mediaItem = new MediaItem(title.getId());
                        mediaItem.setTitle(title.getName());
                        mediaItem.setSubtitle(title.getDescription());
                        mediaItem.setTags(images);

                        HashMap<String, Object> metaDatas = title.getMetaDatas();
                        if (metaDatas != null) {
                            int headerHeight = ViewHelper.getHeaderHeight(context, metaDatas);
                            // The header height from the title's metadata is converted with
                            // Pixels.toPixels and passed through the priority field, which
                            // CyneZaHighlightGenericView uses as its layout height.
                            mediaItem.setPriority(Pixels.toPixels(headerHeight));
                        }

                        // 0 is the view type that createAdapter inflates as a
                        // CyneZaHighlightGenericView.
                        headerItem = new DataRequest<>(mediaItem.getUrl(), mediaItem, 0);
                    }

                    // Needs the view's context to be an AppCompatActivity; any other context
                    // throws a ClassCastException here.
                    ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(title.getName());
                    }

                    // Sets the list to the header alone, or to an empty list when the title had no
                    // header images.
                    TitleDetailListUpdater.insertAndRefresh(adapter, new ArrayList<DataRequest>(), headerItem);
                }

                @Override
                public void onIssuesLoaded(List<IssueKiosk> issues, Title parentTitle, final ConnectionError error) {
                    // Issue items are built off the main thread; onPostExecute then hides the
                    // overlay and updates the adapter on the main thread.
                    new AsyncTask<Void, Void, List<DataRequest>>() {
                        @Override
                        protected List<DataRequest> doInBackground(Void... params) {
                            final List<DataRequest> issuesItem = new ArrayList<>();

                            if (parentTitle != null) {
                                // The parent title's cover ratio is set on the factory before any
                                // issue item is created, so every item uses the title's settings.
                                itemFactory.setScale(ViewHelper.getCoverRatio(parentTitle.getMetaDatas()));
                            }

                            if (issues != null) {
                                com.ralvavan.dp.kioskwidgets.model.IssueKiosk issueKiosk = null;
                                IssueItem item = null;
                                for (Issue issue : issues) {

                                    // Issues that are not already IssueKiosk instances are
                                    // wrapped, so createIssueItem always receives an IssueKiosk.
                                    if (issue instanceof IssueKiosk) {
                                        issueKiosk = (IssueKiosk) issue;
                                    } else {
                                        issueKiosk = new IssueKiosk(issue);
                                    }
                                    item = itemFactory.createIssueItem(issueKiosk);
                                    issuesItem.add(new DataRequest(item.getKey(), item, item.getCount()));
                                }
                            }

                            // A null issue list yields an empty list, which handleLoadResult
                            // treats as no issues.
                            return issuesItem;
                        }

                        @Override
                        protected void onPostExecute(List<DataRequest> issuesItems) {
                            LoadingOverlay.setLoadingVisible(CyneZaTitleDetailView.this, false);
                            // headerItem is read when this runs, so it holds whatever
                            // onTitleLoaded has set by then, or null.
                            TitleDetailListUpdater.handleLoadResult(adapter, issuesItems, headerItem, error);
                        }
                    }.execute();
                }
            });
        }
    }

}
