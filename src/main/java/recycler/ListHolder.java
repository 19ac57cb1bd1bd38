package recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.videobanner.ErrorViewModel;

import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.utils.service.error.ConnectionError;

import res.IdRes;
import res.KioskSearchLayouts;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a recycler list built from a {@link CategoryListener}: the listener's view, the list in it
 * (id list, added when the view has none), the items, their adapter and layout manager, and a no-content view shown in the
 * listener's view when the list has nothing to show.
 */
public class ListHolder<T> {

    protected CategoryListener<T> listener;
    protected View view;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected final List<T> items = new ArrayList<>();
    protected BaseListNoContentItemView noContentView;

    public static <T> ListHolder<T> create(CategoryListener<T> listener) {
        ListHolder<T> holder = new ListHolder<>();
        holder.initialize(listener);
        return holder;
    }

    protected void initialize(CategoryListener<T> listener) {
        this.listener = listener;
        view = listener.createView();
        recyclerView = (RecyclerView) view.findViewById(IdRes.list);
        if (recyclerView == null && view instanceof ViewGroup) {
            // A view with no list of its own gets one that fills it.
            recyclerView = new RecyclerView(view.getContext());
            recyclerView.setId(IdRes.list);
            ((ViewGroup) view).addView(recyclerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        layoutManager = listener.createLayoutManager();
        adapter = listener.createAdapter(items);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces the items; shown after {@link #refresh()}.
     */
    public void setItems(List<T> newItems) {
        if (newItems != items) {
            items.clear();
            items.addAll(newItems);
        }
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        buildNoContentView(null);
    }

    public void updateItems(List<T> newItems) {
        setItems(newItems);
        refresh();
    }

    /**
     * Empties the list and shows the error in the no-content view.
     */
    public void showError(ConnectionError error) {
        items.clear();
        adapter.notifyDataSetChanged();
        buildNoContentView(error);
    }

    public void reset() {
        items.clear();
        adapter.notifyDataSetChanged();
        if (noContentView != null) {
            noContentView.setVisibility(View.GONE);
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Shows the no-content view for the error while the list is empty and returns it; with items
     * it is hidden and null is returned. It is added to the listener's view the first time.
     */
    public View buildNoContentView(ConnectionError error) {
        if (!items.isEmpty()) {
            if (noContentView != null) {
                noContentView.setVisibility(View.GONE);
            }
            return null;
        }
        if (noContentView == null) {
            if (!(view instanceof ViewGroup)) {
                return null;
            }
            noContentView = (BaseListNoContentItemView) LayoutInflater.from(view.getContext())
                    .inflate(KioskSearchLayouts.base_list_no_content_item, (ViewGroup) view, false);
            ((ViewGroup) view).addView(noContentView);
        }
        noContentView.updateModel(new ErrorViewModel(error));
        noContentView.setVisibility(View.VISIBLE);
        return noContentView;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * A listener whose list lives in the given view.
     */
    public abstract static class BaseListener<T> implements CategoryListener<T> {
        private final View view;

        public BaseListener(View view) {
            this.view = view;
        }

        @Override
        public View createView() {
            return view;
        }
    }
}
