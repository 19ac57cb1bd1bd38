package jp.co.valvilio.magazine.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.fragment.MainNavFragment;
import jp.co.valvilio.magazine.util.ImageLoader;
import jp.co.valvilio.magazine.view.adapter.base.CornerBackgroundAdapter;

/**
 * Base Screen Fragment with a RecyclerView.
 */
public abstract class BaseScreenFragment extends MainNavFragment {

    /**
     * A screen of the main navigation with no toolbar title of its own, unless a subclass supplies
     * one.
     */
    @Override
    public Object getToolbarTitle() {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so the adapter exists before onViewCreated and onStart use it.
        adapter = createBaseViewAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so data setup repeats each time the fragment becomes visible
        // again.
        setupData(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is kept across view recreation, so the activity is attached again for each
        // new view.
        adapter.setActivity(getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        switch (getViewType()) {
            case LIST:
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
            // No layout manager is set here; the layout or a subclass must provide one or the
            // RecyclerView shows nothing.
            case GRID:
                break;
        }
        recyclerView.setAdapter(adapter);

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // Image loads are paused while the list moves and resumed once it is idle,
                    // which keeps scrolling smooth.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.resumeLoading();
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ImageLoader.pauseLoading();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Assumes a LinearLayoutManager, or a subclass such as GridLayoutManager; any
                // other manager makes this cast throw.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                onListScrolled(linearLayoutManager);
            }
        };

        recyclerView.addOnScrollListener(onScrollListener);

        // Runs after setAdapter so the adapter already belongs to the RecyclerView when it gets
        // the empty view.
        adapter.setEmptyStateView(setupEmptyStateView(view));
        setupOriginalView(view);
    }

    /**
     * Provide the view type of the screen.
     *
     * @return LIST or GRID.
     */
    protected abstract ViewType getViewType();

    /**
     * Invoked when the list is scrolled.
     *
     * @param linearLayoutManager Provides an indication of where the adapter is.
     */
    public void onListScrolled(LinearLayoutManager linearLayoutManager) {

    }

    /**
     * Get corresponding layout resource ID.
     *
     * @return layout resource ID.
     */
    protected abstract int getLayoutId();

    /**
     * Get corresponding view.
     *
     * @param parent The root view.
     * @return The empty view.
     */
    protected abstract View setupEmptyStateView(View parent);

    /**
     * Setup data for the screen fragment.
     *
     * @param cornerAdapter The adapter.
     */
    protected abstract void setupData(CornerBackgroundAdapter cornerAdapter);

    /**
     * Create an adapter corresponding to this screen.
     * Implemented by child classes.
     *
     * @return The adapter of the screen.
     */
    protected abstract CornerBackgroundAdapter createBaseViewAdapter();

    /**
     * Setup a specified view beyond the indicated views in the layout file.
     * Can be overridden by child classes.
     *
     * @param view The view to be setup.
     */
    protected void setupOriginalView(View view) {
    }

    /**
     * Get the RecyclerView of this screen.
     *
     * @return The RecyclerView of this screen.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected CornerBackgroundAdapter adapter;

    private RecyclerView recyclerView;

    enum ViewType {
        LIST,
        GRID
    }
}
