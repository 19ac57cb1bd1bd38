/*
 * Shows a horizontal, recycler-backed row in which each string from the bound list becomes a
 * DataRequest drawn by a CoverImageView. The ListHolder created at construction receives this
 * object as its CategoryListener, which supplies the view, the adapter and a horizontal
 * LinearLayoutManager. Each updateModel call replaces the whole item list rather than merging into
 * it.
 */
package app.cyneza.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.videobanner.ModelBindable;

import res.DrawableRes;
import res.KioskSearchLayouts;

import java.util.ArrayList;
import java.util.List;

import com.ralvavan.cyneza.data.DataRequest;

import app.storelist.ListAdapter;

import recycler.CategoryListener;
import recycler.ListHolder;

/**
 * Recycler view component dedicated to displaying a horizontal string list.
 */
public class HorizontalStringList extends LinearLayout
        implements ModelBindable<List<String>>, CategoryListener<DataRequest> {

    protected ListHolder<DataRequest> adapter;
    private List<String> items;

    public HorizontalStringList(Context context) {
        super(context);
        initialize();
    }

    protected void initialize() {
        // Created in the constructor, before any updateModel call, because updateModel reads and
        // edits the holder's item list.
        adapter = ListHolder.create(this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void updateModel(List<String> categories) {
        if (categories != null) {
            items = categories;
            // The old size must be read before clear so the removal notice covers every previous
            // row; for example, 3 old and 2 new items give a removal over 0..3 and then an
            // insertion over 0..2.
            int size = adapter.getItems().size();
            adapter.getItems().clear();
            adapter.getAdapter().notifyItemRangeRemoved(0, size);

            List<DataRequest> requests = new ArrayList<>();
            for (String category : items) {
                // Each request carries only the string as its second argument, with null first and
                // 0 third.
                requests.add(new DataRequest(null, category, 0));
            }

            adapter.getItems().addAll(requests);
            adapter.getAdapter().notifyItemRangeInserted(0, requests.size());
        }
    }

    @Override
    public View createView() {
        View activityView = LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.horizontal_string_list, this, true);
        setBackground(getResources().getDrawable(DrawableRes.string_list_background));
        setGravity(Gravity.CENTER);
        return activityView;
    }

    @Override
    public RecyclerView.Adapter createAdapter(List<DataRequest> items) {
        return new ListAdapter(items, new ListAdapter.ViewHolderFactory() {
            @Override
            public ListAdapter.ItemViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Every row gets a fresh CoverImageView whatever the viewType.
                CoverImageView view = new CoverImageView(getContext());
                return new ListAdapter.ItemViewHolder<>(view);
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        return layoutManager;
    }
}
