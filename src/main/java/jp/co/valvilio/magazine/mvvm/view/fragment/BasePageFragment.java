package jp.co.valvilio.magazine.mvvm.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.MainNavFragment;
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;

/**
 * Base of the pages of the main navigation that show one list (R.id.recycler_view in the page's
 * layout) through the adapter the page makes; the page loads its data on each start.
 */
public abstract class BasePageFragment extends MainNavFragment {

    public enum ViewType {
        LIST,
        GRID
    }

    protected CornerBackgroundAdapter baseViewAdapter;

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseViewAdapter = createBaseViewAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupData(baseViewAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        baseViewAdapter.setActivity(getActivity());
        recyclerView = view.findViewById(R.id.recycler_view);
        if (getViewType() == ViewType.LIST) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
        recyclerView.setAdapter(baseViewAdapter);
        baseViewAdapter.setEmptyStateView(setupEmptyStateView(view));
        setupOriginalView(view);
    }

    protected abstract ViewType getViewType();

    protected abstract int getLayoutId();

    /**
     * The view shown instead of the list while it is empty.
     */
    protected abstract View setupEmptyStateView(View rootView);

    protected abstract void setupData(CornerBackgroundAdapter baseViewAdapter);

    protected abstract CornerBackgroundAdapter createBaseViewAdapter();

    /**
     * Sets up the page's own views.
     */
    protected void setupOriginalView(View rootView) {
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
