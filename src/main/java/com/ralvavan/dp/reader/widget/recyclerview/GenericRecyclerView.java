/*
 * A FrameLayout that inflates a layout containing a RecyclerView, then wires in a layout manager
 * and a GenericRecyclerAdapter built from a data source and holder factory that subclasses supply.
 * Setup runs once from the constructor through initViews, which calls overridable hooks in a fixed
 * order. setItems, addItem and both remove methods call onDataChanged after the edit, so
 * subclasses can react to the new item count.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.List;

import app.reader.stats.LayoutIds;
import app.reader.stats.ViewIds;

public abstract class GenericRecyclerView<T extends ListItem> extends FrameLayout {

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;
    protected GenericRecyclerAdapter adapter;

    public GenericRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Adds to the existing entries rather than replacing them; replaceItems does a full swap.
     */
    public void setItems(List<T> list) {
        adapter.addItems(list);
        onDataChanged();
    }

    public void addItem(T item) {
        adapter.addItem(item);
        onDataChanged();
    }

    protected void onDataChanged() {

    }

    /**
     * Called from the constructor, so every hook and abstract method here runs before subclass
     * field initializers. The inflated layout must contain a RecyclerView with id
     * ViewIds.RECYCLER_VIEW, or the null lookup throws at setHasFixedSize.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(getCustomLayoutResource(), this, true);
        recyclerView = (RecyclerView) findViewById(ViewIds.RECYCLER_VIEW);
        recyclerView.setHasFixedSize(shouldHaveFixedSize());
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        onCreateLayout();
        // onCreateLayout runs after the layout manager is attached but before any adapter exists;
        // onAdapterReady runs only after setAdapter.
        adapter = new GenericRecyclerAdapter<T>(createDataSource(), createAdapterFactory());
        recyclerView.setAdapter(adapter);
        onAdapterReady();
    }

    /**
     * The fields keep the layout manager and adapter, so attachAdapter can restore the same
     * instances later.
     */
    public void detachAdapter() {
        recyclerView.setLayoutManager(null);
        recyclerView.setAdapter(null);
    }

    /**
     * Maps the child view to its adapter position, then removes that index from the SortedList.
     */
    public void removeItemView(View item) {
        int position = recyclerView.getChildAdapterPosition(item);
        adapter.removeItem(position);
        onDataChanged();
    }

    public void removeItem(T item) {
        adapter.items.remove(item);
        onDataChanged();
    }

    public void attachAdapter() {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    protected void onAdapterReady() {

    }

    public GenericRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Linear layout manager without predictive item animations.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
    }

    protected abstract SortedList<T> createDataSource();

    protected abstract GenericRecyclerAdapter.ViewHolderFactory createAdapterFactory();


    protected boolean shouldHaveFixedSize() {
        return true;
    }

    protected void onCreateLayout() {

    }

    protected int getCustomLayoutResource() {
        return LayoutIds.RECYCLER_LAYOUT;
    }

    public void replaceItems(List<T> newItems) {
        adapter.replaceItems(newItems);
    }

    /**
     * Goes through SortedList.add, which updates an entry the list treats as the same item instead
     * of adding a duplicate.
     */
    public void updateItem(T item) {
        adapter.prependItem(item);
    }
}
