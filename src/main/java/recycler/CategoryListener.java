package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Supplies what a {@link ListHolder} is built from: the view holding the list, the adapter over
 * the holder's items and the list's layout manager.
 */
public interface CategoryListener<T> {
    View createView();

    RecyclerView.Adapter createAdapter(List<T> items);

    RecyclerView.LayoutManager createLayoutManager();
}
