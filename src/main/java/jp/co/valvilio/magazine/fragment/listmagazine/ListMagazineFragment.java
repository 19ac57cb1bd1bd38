/*
 * Hosts the magazine list screen: category tabs over a pager of per-category pages, a row of sort
 * radio buttons and a one-time coach mark. The chosen sort key lives in the static sortKey, which
 * the pager adapter reads when it creates pages. Each change is also sent as a local broadcast
 * that open category pages pick up through SortKeyChangeReceiver. When the arguments carry an "id"
 * or "sort" value, the screen opens on that category and sort and keeps that position.
 * onViewCreated builds the coach mark before initSortAndCategory reads the arguments and binds the
 * buttons, and categories load asynchronously through setupCategoryTabs.
 */
package jp.co.valvilio.magazine.fragment.listmagazine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import app.home.CategoriesProvider;

import coachmark.CoachMark;
import coachmark.CoachMarkPopup;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.base.CarouselRecyclerFragment;
import jp.co.valvilio.magazine.fragment.base.CategoryPagerAdapter;
import jp.co.valvilio.magazine.fragment.listmagazine.ListMagazineCategoryFragment.SortKey;
import jp.co.valvilio.magazine.model.db.Categories;
import jp.co.valvilio.magazine.provider.DataDispatcher;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.util.DisplayTextUtil;
import jp.co.valvilio.magazine.util.MagazineAnalytics;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.SharedPrefUtil;
import jp.co.valvilio.magazine.util.UiUtil;

/**
 * This class defines the fragment of list magazine page, which lists magazines
 * by category.
 *
 */
public class ListMagazineFragment extends CarouselRecyclerFragment {

    public static String TAG = "ListMagazineFragment";
    private CoachMark coachMark2;
    private FrameLayout coachMarkContainer;

    /**
     * Static, so it outlives this fragment and is shared with ListMagazinePagerAdapter, which
     * passes it to each new page.
     */
    public static SortKey sortKey = SortKey.PUBLICATION_DATE;

    private String categoryId = null;
    private String sortArgument = null;
    /**
     * Set once filter arguments are seen. shouldKeepPosition returns it, and a true value turns on
     * argument-driven sort binding and the argument's tab as the default position.
     */
    private boolean fromArguments = false;

    /**
     * True when either the "id" or the "sort" argument is present; one of them is enough.
     */
    private boolean hasFilterArguments() {
        return getArguments() != null &&
                (getArguments().getString("id") != null ||
                        getArguments().getString("sort") != null);
    }

    /**
     * Hides the container and returns when the stored preference says the mark is no longer due.
     * Otherwise it makes the container visible and posts the popup 100 ms later.
     */
    private void showCoachMark2() {
        if (!UiUtil.shouldShowDialog(SharedPrefUtil.BOOLEAN_KEY.COACH_MARK_MAGAZINE_LIST)) {
            hideCoachMark();
            return;
        }

        if (coachMarkContainer != null) {
            coachMarkContainer.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> ListMagazineFragment.this.showCoachMarkPopup(), 100);
        }
    }

    private void hideCoachMark() {
        if (coachMarkContainer != null) {
            coachMarkContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Needs rootView, so it runs in onViewCreated after super. The popup is anchored on the
     * container view and is shown only later through showCoachMarkPopup.
     */
    private void setupCoachMark() {
        coachMarkContainer = (FrameLayout) rootView.findViewById(R.id.coach_mark_id_list_magazine);
        coachMark2 = new CoachMarkPopup.Builder(getActivity(), getActivity().getWindow()
                .getDecorView()
                .getRootView(), getResources().getString(R.string.coach_mark_message_5), getResources().getString(R.string.coach_mark_btn_finished), getResources().getDimension(R.dimen.cm_list_circle))
                .withTop(true)
                .withTargetView(coachMarkContainer)
                .withButtonClickListener((view) -> onCoachMarkClicked(view))
                .build();
    }

    private void showCoachMarkPopup() {
        if (coachMark2 != null) {
            coachMark2.show();
        }
    }

    /**
     * Dismisses the popup and stores true under the magazine-list coach-mark key, which
     * showCoachMark2 checks through UiUtil.shouldShowDialog.
     */
    private void onCoachMarkClicked(View view) {
        coachMark2.dismiss();
        SharedPrefUtil.BOOLEAN_KEY.COACH_MARK_MAGAZINE_LIST.set(true);
    }

    /**
     * The action string and extra name must match those read by SortKeyChangeReceiver. The
     * application context is used, so sending does not depend on an attached activity.
     */
    private void broadcastSortKeyChanged(SortKey newKey) {
        Intent intent = new Intent("ACTION_SORT_KEY_CHANGED");
        intent.putExtra("EXTRA_NEW_SORT_KEY", newKey);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MagazineApplication.getAppContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Runs only when filter arguments were given. It maps the sort argument to a button: for
     * example, "popular" gives RANKING, so sortKey becomes ARTICLE_RANKING, which is broadcast and
     * its radio button checked. A missing or unknown value gives PUBLICATION.
     */
    private void bindSortButton(final View rootView) {
        if (shouldKeepPosition()) {
            // If no sort key is passed into the arguments, we use the default which is PUBLICATION_DATE.
            // Otherwise we parse the key from the arguments.
            SortButton sortButton = SortButton.PUBLICATION;
            if (sortArgument != null) {
                switch (sortArgument) {
                    case "new": {
                        sortButton = SortButton.PUBLICATION;
                        break;
                    }
                    case "title": {
                        sortButton = SortButton.TITLE;
                        break;
                    }

                    case "popular": {
                        sortButton = SortButton.RANKING;
                        break;
                    }

                    default: {
                        sortButton = SortButton.PUBLICATION;
                    }
                }
            }

            sortKey = sortButton.sortKey;
            broadcastSortKeyChanged(sortKey);
            ((RadioButton) rootView.findViewById(sortButton.viewId)).setChecked(sortKey == sortButton.sortKey);
        }
    }

    /**
     * initSortAndCategory calls this before it sets fromArguments, so on the first call the tab
     * name is recorded from the default position.
     */
    private void trackScreenEvent() {
        if (!fromArguments) {
            MagazineAnalytics.INSTANCE.setMagazineListTabName(tabLayout.getTabAt(getDefaultPosition()).getText().toString());
        }
    }

    /**
     * The checked state is set before the listener is attached, so restoring it sends no broadcast
     * or analytics. After that, each user check updates the static key, broadcasts it and tracks
     * the filter view.
     */
    private void setupSortButton(View rootView, final SortButton sortButton) {
        RadioButton button = (RadioButton) rootView.findViewById(sortButton.viewId);

        // Initialize the button state.
        button.setChecked(sortKey == sortButton.sortKey);

        if (sortKey == sortButton.sortKey) {
            MagazineAnalytics.INSTANCE.setMagazineListShortingButtonName(DisplayTextUtil.sortKeyToParam(sortButton.sortKey));
        }

        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sortKey = sortButton.sortKey;
                    broadcastSortKeyChanged(sortKey);
                    MagazineAnalytics analytics = MagazineAnalytics.INSTANCE;
                    analytics.setMagazineListShortingButtonName(DisplayTextUtil.sortKeyToParam(sortButton.sortKey));
                    analytics.trackMagazineListFilterView();
                }
            }
        });
    }

    /**
     * Reads "id" (defaulting to "-1") and "sort" from the arguments, then binds and sets up every
     * sort button before the screen is tracked.
     */
    public void initSortAndCategory() {
        trackScreenEvent();
        if (hasFilterArguments()) {
            fromArguments = true;

            categoryId = getArguments().getString("id") == null ? "-1"
                    : getArguments().getString("id");
            sortArgument = getArguments().getString("sort");
        }

        for (SortButton sortButton : SortButton.values()) {
            bindSortButton(rootView);
            setupSortButton(rootView, sortButton);
        }

        ReproHelper.trackScreen(ReproHelper.ScreenEvent.MAGAZINE_LIST);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_magazine;
    }

    /**
     * With filter arguments, opens on the tab whose category id matches categoryId; otherwise the
     * base class decides.
     */
    @Override
    protected int getDefaultPosition() {
        if (shouldKeepPosition()) {
            return getCategoryAdapter().findPositionById(categoryId);
        }
        return super.getDefaultPosition();
    }

    /**
     * Called when the hidden state (as returned by {@link #isHidden()} of
     * the fragment has changed.  Fragments start out not hidden; this will
     * be called whenever the fragment changes state from that.
     *
     * @param hidden True if the fragment is now hidden, false otherwise.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        
        // The coach mark is offered each time the fragment becomes visible again; showCoachMark2
        // itself checks whether it is still due.
        if (!hidden) {
            showCoachMark2();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides and dismisses the popup so it is not left over the window while the fragment is
        // paused.
        if (coachMark2 != null) {
            hideCoachMark();
            coachMark2.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCoachMark();
        initSortAndCategory();
    }

    @Override
    public boolean shouldKeepPosition() {
        return fromArguments;
    }

    @Override
    public boolean isCoachMarkNeeded() {
        return true;
    }

    /**
     * Base for receivers of the sort broadcast: a subclass registers with createIntentFilter and
     * receives the decoded key in onSortKeyChanged.
     */
    public abstract static class SortKeyChangeReceiver extends BroadcastReceiver {

        public IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_SORT_KEY_CHANGED");

            return filter;
        }

        abstract public void onSortKeyChanged(SortKey newKey);

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read back as the SortKey serialized by broadcastSortKeyChanged.
            onSortKeyChanged((SortKey) intent.getSerializableExtra("EXTRA_NEW_SORT_KEY"));
        }
    }

    @Override
    protected void setupTabs(TabLayout categoryTabLayout) {
        // Only selection is tracked: the tab name is recorded and a sort view event is sent;
        // unselect and reselect are ignored.
        final TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MagazineAnalytics analytics = MagazineAnalytics.INSTANCE;
                analytics.setMagazineListTabName(tab.getText().toString());
                analytics.trackMagazineListSortView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        categoryTabLayout.addOnTabSelectedListener(listener);
    }

    @Override
    public Object getToolbarTitle() {
        return MagazineApplication.getAppContext().getString(R.string.list_magazine);
    }

    @Override
    protected void setupCategoryTabs(final TabLayout categoryTabLayout) {
        CategoriesProvider.getInstance().loadCategories(new LoadListener<Categories>() {
            @Override
            public void onLoaded(Categories categories, LoadStatus loadStatus, RemException exception) {
                // With null or no categories the tabs are left as they are. Otherwise the
                // categories are reordered for the magazine list before being shown.
                if (categories == null || categories.isEmpty()) {
                    return;
                } else {
                    Categories candidateForShow = categories.regulate(Categories.Order.MAGAZINE_LIST);
                    onCategoriesLoaded(candidateForShow);
                }
            }
        }, DataDispatcher.Strategy.DISPATCH_ALL_CALLS_WITH_FILTER);
    }

    @Override
    protected CategoryPagerAdapter createCategoryAdapter() {
        return new ListMagazinePagerAdapter(getChildFragmentManager());
    }

    @Override
    public boolean showToolbarLine() {
        return false;
    }

    /**
     * Links each sort radio button's view id to the SortKey it selects; bindSortButton and
     * setupSortButton use both fields.
     */
    protected enum SortButton {
        PUBLICATION(
                R.id.button_publication_date, SortKey.PUBLICATION_DATE),
        TITLE(R.id.button_title_name, SortKey.TITLE_NAME),
        RANKING(R.id.article_ranking, SortKey.ARTICLE_RANKING);

        int viewId;
        SortKey sortKey;

        SortButton(int viewId, SortKey sortKey) {
            this.viewId = viewId;
            this.sortKey = sortKey;
        }
    }
}
