/*
 * Builds the shared search list for fragments: onCreateView sets up the recycler view, layout
 * manager, swipe-to-refresh and no-content view, then asks the subclass for data through
 * loadFirstPage or loadNextPage. Subclasses hand each result back through showResults. That method
 * clears the loading overlay, fills the adapter or shows the no-content view, and schedules the
 * refresh spinner to stop. The hasMore flag, set by subclasses from every result, gates the swipe
 * callback's end detection. The adapter is built once in onCreate and so outlives view recreation,
 * while savedRecyclerState carries the scroll position into the next loadNextPage result.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import animators.BaseItemAnimator;
import app.graphics.LoadingOverlay;
import resources.ArrayRes;
import resources.DimenRes;
import resources.IdRes;
import resources.KioskSearchLayouts;
import resources.StringRes;
import app.stitch2.Reloadable;
import app.videobanner.ErrorViewModel;
import com.ralvavan.framework.utils.widgets.ImprovedSwipeRefreshLayout;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.utils.service.error.ConnectionError;
import items.ItemAdapter;
import items.ItemIdentifiable;
import view.utils.Pixels;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for fragments implementing search
 */
public abstract class BaseSearchFragment extends Fragment implements Reloadable {
    /**
     * Static, so one handler serves every instance; each fragment removes and posts only its own
     * stopRefreshRunnable, so instances do not cancel each other's pending stops.
     */
    private static final Handler handler = new Handler();

    protected ItemAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Layout-manager state held until the next loadNextPage result, where subclasses pass it to
     * onRestoreInstanceState to bring back the scroll position.
     */
    protected Parcelable savedRecyclerState;
    /**
     * Zero means not yet computed; calculateSpanCount fills it on the first call and returns the
     * cached value afterwards.
     */
    protected int cachedSpanCount;
    protected ImprovedSwipeRefreshLayout swipeRefreshLayout;
    private BaseListNoContentItemView noContentView;
    protected ViewGroup rootView;
    /**
     * Reads the field when it runs rather than capturing it, and skips the call if the layout is
     * gone, since it fires a second after showResults.
     */
    private final Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            SwipeRefreshLayout swipeRefreshLayout = BaseSearchFragment.this.swipeRefreshLayout;
            if (null != swipeRefreshLayout) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Set by subclasses from every result; it starts true so isAtEnd is not blocked before the
     * first result arrives.
     */
    protected boolean hasMore = true;

    /**
     * Must run after layoutManager is assigned, because the callback casts it to
     * LinearLayoutManager. The second argument is half the span count rounded up: a span of 15
     * gives ceil(7.5) = 8.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(ArrayRes.refreshColors));
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setSwipeCallback(new ImprovedSwipeRefreshLayout.LinearLayoutSwipeCallback((LinearLayoutManager) layoutManager, (int) Math.ceil(calculateSpanCount() / 2d)) {
            @Override
            public void onRefresh() {
                // Clearing hasMore makes isAtEnd report false while the refresh is in flight,
                // until the first-page result sets the flag again.
                hasMore = false;
                loadFirstPage();
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public boolean isAtEnd() {
                return hasMore && super.isAtEnd();
            }
        });
    }

    @Override
    public void reload() {
        if (isAdded()) {
            // An empty list shows the full loading overlay; a list with items keeps them visible
            // and shows only the refresh spinner.
            if (adapter.getItemCount() == 0) {
                setLoading(true);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
            loadNextPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView so the adapter and its items survive view
        // destruction; createAdapter runs before any subclass onCreate code that follows
        // super.onCreate.
        adapter = createAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(KioskSearchLayouts.searchFragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.searchRecyclerView);
        // Added items start half their height above their resting place and transparent, then
        // slide down and fade in over the platform's short animation time.
        recyclerView.setItemAnimator(new BaseItemAnimator() {
            @Override
            protected ViewPropertyAnimatorCompat setupAddAnimation(View holder, ViewPropertyAnimatorCompat animator) {
                return animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setInterpolator(new DecelerateInterpolator())
                        .translationY(0)
                        .alpha(1);
            }

            @Override
            protected void clearAddAnimation(View item) {
                // Restores the resting position and full opacity that the add animation ends at.
                item.setTranslationY(0);
                item.setAlpha(1);
            }

            @Override
            protected void prepareAddAnimation(View holder) {
                // Integer division: a 101 px item starts 50 px up.
                holder.setTranslationY(-holder.getHeight() / 2);
                holder.setAlpha(0);
            }
        });


        recyclerView.setAdapter(adapter);

        // Created before setupSwipeRefresh, which casts it; SearchLayoutManager supplies the
        // fixed-duration smoothScrollToPosition.
        layoutManager = new SearchLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Must be found before any setLoading call, since setLoading hides it.
        noContentView = (BaseListNoContentItemView) rootView.findViewById(IdRes.noContentView);
        swipeRefreshLayout = (ImprovedSwipeRefreshLayout) rootView.findViewById(IdRes.swipeRefreshLayout);
        setupSwipeRefresh();

        if (null != savedInstanceState) {
            // Restore the list's saved state
            setLoading(true);
            // The saved scroll state is kept and applied in the loadNextPage result, once rows
            // exist to position against.
            savedRecyclerState = savedInstanceState.getParcelable("recyclerState");
            loadNextPage();
        } else if (adapter.getItemCount() == 0) {
            // Load results for the first time
            setLoading(true);
            // With no saved state but a non-empty adapter, the view is being rebuilt for a
            // fragment that kept its adapter, and nothing is reloaded.
            loadFirstPage();
        }

        ViewCompat.setElevation(recyclerView, Pixels.toPixels(5));

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // layoutManager is null if the view was never created, in which case no scroll state is
        // saved.
        if (null != layoutManager) {
            outState.putParcelable("recyclerState", layoutManager.onSaveInstanceState());
        }
    }

    /**
     * Calculate the number of elements to have on screen
     *
     * @return Number of elements to be fetched to fill the screen
     */
    protected int calculateSpanCount() {
        // Uses the longer screen side so the count is the same in both orientations, then doubles
        // it; a 1920 px side and a 240 px item dimension give ceil(2 × 8) = 16.
        if (cachedSpanCount == 0) {
            int width = getResources().getDimensionPixelOffset(DimenRes.searchItemHeight);
            Point screenSize = new Point();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screenSize);
            int max = Math.max(screenSize.x, screenSize.y);
            cachedSpanCount = (int) Math.ceil(2f * ((float) max / width));
        }
        return cachedSpanCount;
    }

    /**
     * Show the the result of a search operation to the user, hide existing loading view (if any).
     *
     * @param items List of items to display
     * @param error Connection error, information used if the result is empty
     */
    protected void showResults(List<ItemIdentifiable> items, ConnectionError error) {
        // Removing and reposting moves the spinner stop to one second after the latest result, so
        // back-to-back results do not stop it early.
        handler.removeCallbacks(stopRefreshRunnable);
        handler.postDelayed(stopRefreshRunnable, 1000);

        setLoading(false);
        // Null and empty lists are handled alike: the error's model is shown with its message
        // replaced by the no-results text, and the adapter is emptied so stale rows are not left
        // below it.
        if (null != items && !items.isEmpty()) {
            noContentView.setVisibility(View.GONE);
            adapter.setItems(items);
        } else {
            ErrorViewModel viewModel = new ErrorViewModel(error);
            viewModel.setMessage(getResources().getString(StringRes.noResults));
            noContentView.setVisibility(View.VISIBLE);
            noContentView.updateModel(viewModel);
            adapter.setItems(new ArrayList<ItemIdentifiable>());
        }
    }

    /**
     * Show/hide the loading spinner
     *
     * @param loading Flag indicating new loading state
     */
    public void setLoading(boolean loading) {
        // Toggle the loading indicator on the fragment's root view
        LoadingOverlay.setLoadingVisible(rootView, loading);
        // Only hides the no-content view; clearing loading leaves it as is, since showResults
        // decides its visibility right after.
        if (loading) {
            // Hide the no-content view
            noContentView.setVisibility(View.GONE);
        }
    }


    /**
     * Create an {@link ItemAdapter}
     *
     * @return {@link ItemAdapter} instance setup with the necessary delegates
     */
    abstract ItemAdapter createAdapter();

    /**
     * Load the next page of results
     */
    abstract void loadNextPage();

    /**
     * Load the first page of results
     */
    abstract void loadFirstPage();

    /**
     * Layout manager that scrolls to a given position at a constant speed
     */
    protected static class SearchLayoutManager extends LinearLayoutManager {
        /**
         * Kept because LinearSmoothScroller needs a context when it is created.
         */
        private Context context;

        public SearchLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
        }

        /**
         * Constructor signature RecyclerView uses when a layout manager is named in XML layout
         * attributes.
         */
        public SearchLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            this.context = context;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            // The list height sets the speed factor: 1000 ms divided by it, per pixel, scrolls the whole
            // list in about a second.
            final int speedFactor = computeVerticalScrollRange(state);
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Delegates direction to the layout manager so the scroller knows which way
                    // the target lies while it is off screen.
                    return SearchLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                    // A 5000 px scroll range gives 0.2 ms per pixel, so a 2500 px jump takes about
                    // 500 ms.
                    return 1000f / speedFactor;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }
}
