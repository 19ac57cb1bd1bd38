/*
 * Issue detail screen built on a ListHolder. updateModel clears the header, shows the loading
 * overlay and asks the IssueRepository with the id. onIssueLoaded fetches the issue's title to get
 * the cover ratio, builds the header row, sets the activity title and asks for the issue details.
 * onIssuesLoaded builds the header plus one row per issue on an AsyncTask and replaces the list on
 * success. headerItem is shared across these callbacks, so errors can still show the header above
 * a no-content row.
 */
package com.ralvavan.cyneza.view.detailview;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.graphics.LoadingOverlay;
import app.kiosk.catalog.BaseItem;
import app.kiosk.catalog.IssueItem;
import app.cyneza.CyneZaManager;
import app.ui.util.ViewHelper;
import app.videobanner.ErrorViewModel;
import app.videobanner.ModelBindable;

import cellfactory.CellViewFactory;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.cyneza.data.DataRequest;
import com.ralvavan.cyneza.view.cellview.IssueCellView;
import com.ralvavan.cyneza.view.detailview.issue.CyneZaHighlightIssueView;
import com.ralvavan.utils.service.error.ConnectionError;

import app.callback.IssueDetailCallback;

import resources.IntegerRes;
import resources.KioskSearchLayouts;

import app.storelist.ListAdapter;

import app.service2.IssueRepository;

import recycler.ListHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CyneZaIssueDetailView extends FrameLayout
        implements ModelBindable<String>, IssueDetailCallback
{
    protected ListHolder<DataRequest> listHolder;
    /**
     * Alias of the holder's live item list, taken once in initList.
     */
    protected List<DataRequest> items;
    protected CellViewFactory itemFactory;
    protected IssueRepository issueRepository;

    /**
     * Header row built in onIssueLoaded. It is put first in every rebuilt list and kept on errors.
     */
    protected DataRequest headerItem;
    protected String issueId;

    public CyneZaIssueDetailView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CyneZaIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Builds the list, factory and repository during construction.
        initList();
    }

    protected void initList()
    {
        // The adapter delegates to createViewHolder and getLayoutManager so that subclasses can
        // change rows and layout by overriding them.
        listHolder = ListHolder.create(new ListHolder.BaseListener<DataRequest>(this)
        {
            @Override
            public RecyclerView.Adapter createAdapter(List<DataRequest> items)
            {
                return new ListAdapter(items, new ListAdapter.ViewHolderFactory()
                {
                    @Override
                    public ListAdapter.ItemViewHolder createViewHolder(ViewGroup parent, int viewType)
                    {
                        return CyneZaIssueDetailView.this.createViewHolder(parent, viewType);
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager createLayoutManager()
            {
                return getLayoutManager();
            }
        });

        items = listHolder.getItems();

        initFactory();
        initRepository();
    }

    protected RecyclerView.LayoutManager getLayoutManager()
    {
        // Only issue cells (type 52) take one span, and every other row spans the full width. For
        // example, with 3 spans, issues sit three per row under a full-width header.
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
                    case 52:
                        spanSize = 1;
                        break;
                }

                return spanSize;
            }
        });

        return layoutManager;
    }

    protected ListAdapter.ItemViewHolder createViewHolder(ViewGroup parent, int viewType)
    {
        ListAdapter.ItemViewHolder viewHolder = null;

        // Handles only 0 (header), 4 (no content) and 52 (issue cell). Any other type gets a null
        // holder.
        switch (viewType)
        {
            case 0:
                viewHolder = new ListAdapter.ItemViewHolder<>(createHighlightView(parent));
                break;
            case 4:
                viewHolder = new ListAdapter.ItemViewHolder<>(createNoContentView(parent));
                break;
            case 52:
                viewHolder = new ListAdapter.ItemViewHolder<>(createIssueCellView(parent));
                break;
        }

        return viewHolder;
    }

    protected void initRepository()
    {
        // Created only when not already assigned.
        if (issueRepository == null)
            issueRepository = CyneZaManager.getInstance().getControllerFactory().createStore();
    }

    @Override
    public void updateModel(String id)
    {
        // Null or empty ids leave the current content and state unchanged.
        if (id != null && !TextUtils.isEmpty(id))
        {
            this.issueId = id;
            // Reset so that an error before the new header exists falls back to the holder's plain
            // error view.
            headerItem = null;

            LoadingOverlay.setLoadingVisible(this, true);
            listHolder.reset();

            issueRepository.fetchIssues(id, this);
        }
    }

    @Override
    public void onIssueLoaded(final IssueKiosk issue, ConnectionError error)
    {
        if (ConnectionError.isSuccess(error) && issue != null)
        {
            listHolder.showError(error);

            IssueRepository.TitleCallback c = new IssueRepository.TitleCallback()
            {
                @Override
                public void onTitle(Title title, int count)
                {
                    List<DataRequest> requests = new ArrayList<>();
                    // Without a title the cover ratio is taken from an empty map.
                    HashMap<String, Object> metaDataObject = new HashMap<>();

                    if (title != null)
                    {
                        metaDataObject = title.getMetaDatas();
                    }

                    CellViewFactory factory = new CellViewFactory(getContext(), ViewHelper.getCoverRatio(metaDataObject));
                    BaseItem viewModel = factory.createIssueItem(issue);
                    // Sets WRAP_CONTENT height and -1, the value of MATCH_PARENT, which
                    // BaseCellView.updateModel applies as layout height and width.
                    viewModel.setPriority(ViewGroup.LayoutParams.WRAP_CONTENT);
                    viewModel.setRank(-1);

                    ((AppCompatActivity) getContext()).setTitle(issue.getName());

                    // A count of 0 selects the highlight header view in createViewHolder.
                    headerItem = new DataRequest(issue.getId(), viewModel, 0);
                    requests.add(headerItem);

                    // Details are requested before the header appears. The overlay is turned back
                    // on while they load.
                    issueRepository.fetchIssueDetails(issue, CyneZaIssueDetailView.this);

                    LoadingOverlay.setLoadingVisible(CyneZaIssueDetailView.this, true);
                    listHolder.updateItems(requests);
                }
            };

            // The header is built only inside this title callback, so nothing is shown until the
            // title lookup answers.
            issueRepository.fetchTitle(issue.getTitleBundleId(), c);
        } else if (listHolder.getItems().isEmpty())
        {
            LoadingOverlay.setLoadingVisible(this, false);
            showError(error);
        }
    }

    /**
     * With a header the list is rebuilt as two rows: the header and a no-content row of type 4
     * carrying the error. Without a header the holder shows its own error view.
     */
    private void showError(ConnectionError error)
    {
        LoadingOverlay.setLoadingVisible(CyneZaIssueDetailView.this, false);

        if (headerItem != null)
        {
            listHolder.getItems().clear();
            listHolder.getItems().add(headerItem);
            listHolder.getItems().add(new DataRequest(null, new ErrorViewModel(error), 4));

            listHolder.updateItems(listHolder.getItems());
        }
        else
            listHolder.showError(error);
    }

    @Override
    public void onIssuesLoaded(final List<IssueKiosk> issues, final ConnectionError error)
    {
        // Builds the header first and then one row per issue, off the main thread. A null or empty
        // issue list yields only the header, or no rows when there is no header.
        new AsyncTask<Void,Void, List<DataRequest>>()
        {
            @Override
            protected List<DataRequest> doInBackground(Void... v)
            {
                List<DataRequest> requests = new ArrayList<>();

                // An empty or null result yields a list holding only the header row.
                if (headerItem != null)
                    requests.add(headerItem);

                if (issues != null && !issues.isEmpty())
                {
                    for (Issue d : issues)
                    {
                        // Issues that are not IssueKiosk are wrapped in one before conversion.
                        IssueItem viewModel = itemFactory.createIssueItem(d instanceof IssueKiosk ? (IssueKiosk) d : new IssueKiosk(d));
                        requests.add(new DataRequest(viewModel.getKey(), viewModel, viewModel.getCount()));
                    }
                }

                return requests;
            }

            @Override
            protected void onPostExecute(List<DataRequest> candidates)
            {
                LoadingOverlay.setLoadingVisible(CyneZaIssueDetailView.this, false);

                // On success the rows replace the list. On failure the existing rows are kept
                // unless the list is empty.
                if (ConnectionError.isSuccess(error))
                    listHolder.updateItems(candidates);
                else if (listHolder.getItems().isEmpty())
                    showError(error);
            }
        }.execute();
    }

    protected void initFactory()
    {
        // Built without a cover ratio, unlike the per-title factory used for the header.
        itemFactory = new CellViewFactory(getContext());
    }

    protected CyneZaHighlightIssueView createHighlightView(ViewGroup parent)
    {
        // Inflated without attaching, so the parent RecyclerView supplies the layout params.
        LayoutInflater inflater = LayoutInflater.from(getContext());

        return (CyneZaHighlightIssueView)inflater.inflate(KioskSearchLayouts.highlightIssueView, parent, false);
    }

    protected IssueCellView createIssueCellView(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        return (IssueCellView)inflater.inflate(KioskSearchLayouts.issueCellView, parent, false);
    }

    protected BaseListNoContentItemView createNoContentView(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        return (BaseListNoContentItemView)inflater.inflate(KioskSearchLayouts.baseListNoContentItem, parent, false);
    }
}
