/*
 * Shows keyword search results in two tabs, one listing magazine issues and one listing articles,
 * and switches between them by toggling view visibility and tab styling. The keyword and starting
 * tab come from the fragment arguments or, without arguments, the tab alone from shared
 * preferences, and refreshViews routes to the issue path or the article path. The issue path runs
 * two chained lookups: a series lookup whose callback starts an id-string lookup, whose new issues
 * are merged in by id. The article path fetches the whole result once, keeps it in
 * mSearchResultResponse, and pages through it locally in slices of twenty, fetching issue details
 * for each slice as the list scrolls. Users not logged in as B2B also get a save-keyword button
 * that stores the keyword in a list capped at ten registered entries.
 */
package jp.co.valvilio.magazine.mvvm.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.response.PageListResponse;
import app.api.response.PageSummary;

import issuelist.ArticleSearchAdapter;
import issuelist.IssueSearchResultAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.HomeContentActivity;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.MainNavFragment;
import jp.co.valvilio.magazine.fragment.dialog.CommonMessageDialog;
import jp.co.valvilio.magazine.model.ArticleSearchInfo;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.model.MySearchInfo;
import jp.co.valvilio.magazine.mvvm.viewmodel.search.ShSuggestionViewModel;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.provider.SearchKeywordType;
import jp.co.valvilio.magazine.provider.api.RingApi;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;
import jp.co.valvilio.magazine.util.ConstUtil;
import jp.co.valvilio.magazine.util.EndlessScrollListener;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.MagazineAnalytics;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.SharedPrefUtil;
import jp.co.valvilio.magazine.util.UiUtil;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.view.CustomProgressDialog;

import org.apache.commons.lang.StringUtils;

/**
 * search article & page & issue
 */
public class ShKeywordSearchFragment extends MainNavFragment {
    /**
     * Number of article results per slice; loadNextPage takes indices from (page-1)*20 up to
     * page*20, so page 3 covers indices 40 to 59.
     */
    private static final int ARTICLE_PAGE_SIZE = 20;
    public static String TAG = "KeywordSearchFragment";
    /**
     * Argument key holding the search keyword; the tab choice is read from a separate "tab"
     * argument.
     */
    private final static String KEY_CURRENT_FRAGMENT = "keyword";
    /**
     * Starts empty and is replaced only by a non-null keyword argument, so without arguments every
     * search runs with "", which isKeywordIsNotEmpty treats as empty.
     */
    private String keyword = "";
    private ShSuggestionViewModel mShSuggestionViewModel;
    private RecyclerView issueSearchRecyclerView;
    private LinearLayout mRootIssueArea;
    private LinearLayout mRootArticleAreaForB2C;
    private LinearLayout mRootArticleAreaForB2B;
    private LinearLayout paginationProgressBarLL;
    private IssueSearchResultAdapter issueSearchResultAdapter;
    private ArticleSearchAdapter mSearchArticleResultViewAdapter;
    private TextView mSearchByIssue;
    private TextView mSearchByArticle;
    private Button mSkSaveKeywordBtn;
    private TextView issueSearchEmptyText;
    private TextView mArticleEmptyResult;
    private TextView mArticleEmptyResultForB2B;
    private View rootView;
    private CustomProgressDialog progressDialog;
    /**
     * True when the article tab is selected, false for the issue tab; saved to shared preferences
     * in onStop and read back when the fragment has no arguments.
     */
    private boolean mIsArticleIssueTabIsOn = false;
    private LinearLayout mArticleRecyclerviewArea;
    /**
     * One-based index of the last article slice requested; the scroll listeners increment it
     * before loadNextPage reads it, and a successful search resets it to 1.
     */
    private int mArticleCurrentPage = 1;
    private ProgressBar mArticleProgressBarB2C;
    private ProgressBar mArticleProgressBarB2B;
    /**
     * Read by both scroll listeners: isLoading stays true from a slice request until its issue
     * lookup returns, and isLastPage is set once a slice ends short of a full page, so neither
     * listener asks for more.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Holds the full article result of the last successful search; later slices are cut from this
     * list rather than requested again.
     */
    private PageListResponse mSearchResultResponse;
    //issue page
    private boolean mTitleSearchCompleted = false;
    private boolean mIssueSearchCompleted = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_keyword_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.rootView = rootView;
        // The view model comes from the activity's store, so every fragment of that activity that
        // asks for ShSuggestionViewModel gets this same instance.
        mShSuggestionViewModel = new ViewModelProvider(this.getActivity()).get(ShSuggestionViewModel.class);
        // Order matters: the views and adapters must exist before setupSavedInstanceData, because
        // it may call executeApi, which shows and hides areas and starts searches at once.
        setupAndInitializeUI();
        setupSavedInstanceData();
        setupButtonActions();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persists the selected tab so that the next instance opened without arguments starts on
        // the same tab.
        SharedPrefUtil.BOOLEAN_KEY.IS_SEARCH_BY_ARTICLE_TAB.set(mIsArticleIssueTabIsOn);
    }

    @Override
    public boolean showToolbarLine() {
        return false;
    }

    @Override
    public Object getToolbarTitle() {
        return MagazineApplication.getAppContext()
                .getString(R.string.menu_item_search);
    }

    /**
     * Finds the views, wires both article lists and the issue list to adapters, sets the issue tab
     * styling as the default and leaves all three result areas hidden until refreshViews picks
     * one.
     */
    private void setupAndInitializeUI() {
        View noItem = rootView.findViewById(R.id.issue_search_empty);
        issueSearchResultAdapter = new IssueSearchResultAdapter();
        issueSearchResultAdapter.setActivity(getActivity());
        issueSearchResultAdapter.setEmptyStateView(noItem);
        issueSearchRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_search_result_recycler);
        if (issueSearchRecyclerView != null) {
            issueSearchRecyclerView.setNestedScrollingEnabled(false);
            issueSearchRecyclerView.setAdapter(issueSearchResultAdapter);
            issueSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            issueSearchRecyclerView.setNestedScrollingEnabled(false);
        }

        progressDialog = new CustomProgressDialog(getActivity());
        // Not cancellable, so the dialog stays until a search callback or
        // setupEmptyDataForArticleSearch dismisses it.
        progressDialog.setCancelable(false);
        // Bar under the issue list, shown after the base issue search and hidden when the extra
        // search reports.
        paginationProgressBarLL = rootView.findViewById(R.id.progress_bar_load_more);
        mSkSaveKeywordBtn = rootView.findViewById(R.id.ms_save_keyword);
        issueSearchEmptyText = rootView.findViewById(R.id.issue_search_empty_text);
        //issue tab area
        mRootIssueArea = rootView.findViewById(R.id.main_area);
        //article tab area
        mRootArticleAreaForB2C = rootView.findViewById(R.id.article_tab_main_area);
        //article tab for b2b area
        mRootArticleAreaForB2B = rootView.findViewById(R.id.article_tab_main_area_for_b2b);
        // One adapter backs both the B2C and the B2B article lists; only one of them is shown at a
        // time, chosen in articleON.
        mSearchArticleResultViewAdapter = new ArticleSearchAdapter();
        mSearchArticleResultViewAdapter.setActivity(getActivity());
        // SearchView
        mSearchByIssue = (TextView) rootView.findViewById(R.id.search_by_issue);
        mSearchByArticle = (TextView) rootView.findViewById(R.id.search_by_article);
        ((View) mSearchByIssue.getParent()).setVisibility(View.VISIBLE);

        //article tab for b2c recycler view
        mArticleProgressBarB2C = rootView.findViewById(R.id.article_progress_bar_b2c);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.article_tab_recycler_view);
        if (recyclerView != null) {
            recyclerView.setAdapter(mSearchArticleResultViewAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setNestedScrollingEnabled(false);
        }
        // When the listener asks for more, the B2C bar is raised and the page advanced before
        // loadNextPage slices, so it takes the next twenty items; loadNextPage hides the bar when
        // the slice arrives.
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                mArticleProgressBarB2C.setVisibility(View.VISIBLE);
                isLoading = true;
                mArticleCurrentPage += 1;
                loadNextPage();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        //article tab for b2b recycler view
        mArticleProgressBarB2B = rootView.findViewById(R.id.article_progress_bar_b2b);
        RecyclerView recyclerViewB2B = (RecyclerView) rootView.findViewById(R.id.article_tab_recycler_view_for_b2b);
        if (recyclerViewB2B != null) {
            recyclerViewB2B.setAdapter(mSearchArticleResultViewAdapter);
            recyclerViewB2B.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerViewB2B.setNestedScrollingEnabled(false);
        }
        // Same paging as the B2C list but with the B2B progress bar; both listeners share the page
        // counter and both flags.
        recyclerViewB2B.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerViewB2B.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                mArticleProgressBarB2B.setVisibility(View.VISIBLE);
                isLoading = true;
                mArticleCurrentPage += 1;
                loadNextPage();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        //recycler is on the root
        mArticleRecyclerviewArea = (LinearLayout) rootView.findViewById(R.id.article_recycler_view_area);
        // default tab state is issue
        mSearchByIssue.setBackground(getResources().getDrawable(R.drawable.sh_tab_select_background));
        mSearchByIssue.setTextColor(getResources().getColor(R.color.white));
        mSearchByArticle.setBackground(getResources().getDrawable(R.drawable.sh_tab_unselect_background));
        mSearchByArticle.setTextColor(getResources().getColor(R.color.primary_lite_grey));
        mArticleEmptyResult = rootView.findViewById(R.id.article_tab_issue_search_empty_text);
        mArticleEmptyResult.setVisibility(View.GONE);
        mArticleEmptyResultForB2B = rootView.findViewById(R.id.article_tab_issue_search_empty_text_for_b2b);
        mArticleEmptyResultForB2B.setVisibility(View.GONE);

        //hide all by default
        hideIssueArea();
        hideArticleAreaForB2C();
        hideArticleAreaForB2B();
    }

    private void setupButtonActions() {
        mSearchByArticle.setOnClickListener(v -> {
            // Preview users get a dialog instead of the article tab, in line with
            // setDataToTheView, which also keeps them on the issue tab.
            if (LoginManager.getInstance().isPreviewUser()) {
                UiUtil.getInstance().showPreviewDialog(getActivity().getSupportFragmentManager());
                return;
            }
            mIsArticleIssueTabIsOn = true;
            refreshViews();
        });

        mSearchByIssue.setOnClickListener(v -> {
            mIsArticleIssueTabIsOn = false;
            refreshViews();
        });
    }

    /**
     * Reads the keyword and starting tab, then starts the first search only while the fragment is
     * not hidden.
     */
    public void setupSavedInstanceData() {
        //default Tab option is issue result
        String keywordArg = null;
        boolean tabArg = false;
        if (getArguments() == null) {
            // Without arguments only the remembered tab is restored; keywordArg stays null, so the
            // keyword field is left unchanged.
            tabArg = SharedPrefUtil.BOOLEAN_KEY.IS_SEARCH_BY_ARTICLE_TAB.get();
        } else {
            // A missing keyword argument falls back to the current keyword field.
            keywordArg = getArguments().getString(KEY_CURRENT_FRAGMENT) == null ? keyword : getArguments().getString(KEY_CURRENT_FRAGMENT);
            // Only the exact value "page" selects the article tab; any other value or no value
            // selects the issue tab.
            tabArg = getArguments().getString("tab") != null && getArguments().getString("tab").equals("page");
        }
        setDataToTheView(keywordArg, tabArg);
        if (!isHidden()) {
            executeApi();
        }
    }

    private void executeApi() {
        // The keyword becomes the analytics screen name even when it is empty.
        MagazineAnalytics.INSTANCE.setLastScreenName(this.keyword);
        if (isKeywordIsNotEmpty()) {
            refreshViews();
        } else {
            // With an empty keyword no search runs; only users not logged in as B2B get the
            // article empty state prepared.
            b2cArticleWithEmptyValue();
        }
    }

    private boolean isKeywordIsNotEmpty() {
        // StringUtils.isWhitespace is true for "" and for whitespace-only text such as "  ", and
        // false for null, so the null check is what rejects a null keyword.
        return (!StringUtils.isWhitespace(keyword)) && (keyword != null );
    }

    /**
     * Cuts the current slice from the cached result, looks up the issues for its non-null issue
     * ids, and gives the combined rows to the article adapter.
     */
    private void loadNextPage() {
        final List<String> messageIds = new ArrayList<>();

        if (mSearchResultResponse != null && mSearchResultResponse.getPages() != null) {
            // Worked example: page 2 gives from 20 and to 40; with 35 results the bound below
            // drops to 35 and the slice holds 15 items.
            int fromNeededPage = (mArticleCurrentPage - 1) * ARTICLE_PAGE_SIZE;
            int toNeededPage = mArticleCurrentPage * ARTICLE_PAGE_SIZE;
            // The upper bound is clamped to the list size so that subList does not run past the
            // end. An empty list is clamped to zero, so zero results give an empty slice.
            if (mSearchResultResponse.getPages().size() < toNeededPage) {
                toNeededPage = mSearchResultResponse.getPages().size();
            }
            List<PageSummary> paginatationList = mSearchResultResponse.getPages().subList(fromNeededPage, toNeededPage);

            //issue ids to get issue info
            for (PageSummary page : paginatationList) {
                // Pages without an issue id are left out of the lookup but stay in the slice,
                // since toList receives the whole slice.
                String messageId = page.getIssueId();
                if (messageId != null) {
                    messageIds.add(messageId);
                }
            }
            IssueProvider.getInstance().fetchIssuesByTitles(messageIds, (issues, status, error) -> {
                        // Pairs each page of the slice with the fetched issues and the keyword to
                        // build the rows the adapter shows.
                        List<ArticleSearchInfo> repackedList = ArticleSearchInfo.Companion.toList(paginatationList, issues, keyword);
                        isLoading = false;
                        // An empty adapter takes the slice as its data; otherwise the slice is
                        // appended after the earlier ones.
                        if (mSearchArticleResultViewAdapter.getData().isEmpty()) {
                            mSearchArticleResultViewAdapter.setData(repackedList);
                        } else {
                            mSearchArticleResultViewAdapter.addNewData(repackedList);
                        }

                        // Paging stops once the result is shorter than the items requested so far:
                        // 35 results at page 2 give 35 < 40 and stop, while exactly 40 results do
                        // not stop at page 2, so page 3 yields an empty slice and then stops.
                        if (mSearchResultResponse.getPages().size() < mArticleCurrentPage * ARTICLE_PAGE_SIZE) {
                            isLastPage = true;
                        }

                        // Only one article list is shown, so the visible bar is the one its scroll
                        // listener raised; the B2B bar is checked first.
                        if (mArticleProgressBarB2B.getVisibility() == View.VISIBLE) {
                            mArticleProgressBarB2B.setVisibility(View.GONE);
                        } else if (mArticleProgressBarB2C.getVisibility() == View.VISIBLE) {
                            mArticleProgressBarB2C.setVisibility(View.GONE);
                        }
                    }
            );
        }
    }

    private void setDataToTheView(String keywordArg, boolean tabOnArticle) {
        if (keywordArg != null) {
            keyword = keywordArg;
        }
        // preview user only for issue tab
        if (LoginManager.getInstance().isPreviewUser()) {
            mIsArticleIssueTabIsOn = false;
        } else {
            // article / issue tab - from arguments
            mIsArticleIssueTabIsOn = tabOnArticle;
        }
    }

    private void refreshViews() {
        // The analytics search mode is updated on every refresh, tab taps included.
        MagazineAnalytics.INSTANCE.setSearchMode(mIsArticleIssueTabIsOn);
        if (mIsArticleIssueTabIsOn) {
            articleON();
        } else {
            issueOn();
        }
    }

    /**
     * Each result area's first child is a LinearLayout whose own first child is the header; hiding
     * sets the area, the header and the body to GONE, and the cast assumes that layout shape.
     */
    private void hideIssueArea() {
        mRootIssueArea.setVisibility(View.GONE);
        LinearLayout childLayout = ((LinearLayout) mRootIssueArea.getChildAt(0));
        childLayout.getChildAt(0).setVisibility(View.GONE);
        childLayout.setVisibility(View.GONE);
    }

    /**
     * Same three-level hide as hideIssueArea, for the B2C article area.
     */
    private void hideArticleAreaForB2C() {
        mRootArticleAreaForB2C.setVisibility(View.GONE);
        LinearLayout childLayout = ((LinearLayout) mRootArticleAreaForB2C.getChildAt(0));
        childLayout.getChildAt(0).setVisibility(View.GONE);
        childLayout.setVisibility(View.GONE);
    }

    /**
     * Same three-level hide as hideIssueArea, for the B2B article area.
     */
    private void hideArticleAreaForB2B() {
        mRootArticleAreaForB2B.setVisibility(View.GONE);
        LinearLayout childLayout = ((LinearLayout) mRootArticleAreaForB2B.getChildAt(0));
        childLayout.getChildAt(0).setVisibility(View.GONE);
        childLayout.setVisibility(View.GONE);
    }

    private void issueOn() {
        // With an empty keyword the issue area stays hidden, yet ShowBoldUnderlineOnIssueTab may
        // still start a search.
        if (isKeywordIsNotEmpty()) {
            ShowIssueArea();
        } else {
            hideIssueArea();
        }
        hideArticleAreaForB2C();
        hideArticleAreaForB2B();
        ShowBoldUnderlineOnIssueTab();
    }

    /**
     * Reverse of hideIssueArea: the area, its header and its body are made visible.
     */
    private void ShowIssueArea() {
        mRootIssueArea.setVisibility(View.VISIBLE);
        LinearLayout childLayout = ((LinearLayout) mRootIssueArea.getChildAt(0));
        //header
        childLayout.getChildAt(0).setVisibility(View.VISIBLE);
        //body
        childLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the two-stage issue search from the series lookup; doSearch chains the id-string
     * lookup itself.
     */
    private void search() {
        mRootIssueArea.setVisibility(View.VISIBLE);
        doSearch(true);
        ReproHelper.trackScreen(ReproHelper.ScreenEvent.SEARCH);
    }

    private void ShowBoldUnderlineOnIssueTab() {
        // The issue search runs only while the issue adapter is empty, so returning to the tab
        // keeps earlier results without fetching again.
        if (issueSearchResultAdapter.getData().isEmpty()) {
            progressDialog.show();
            search();
        }
        mSearchByArticle.setBackground(getResources().getDrawable(R.drawable.sh_tab_unselect_background));
        mSearchByArticle.setTextColor(getResources().getColor(R.color.primary_text_color));
        mSearchByArticle.setTypeface(mSearchByArticle.getTypeface(), Typeface.NORMAL);
        mSearchByIssue.setBackground(getResources().getDrawable(R.drawable.sh_tab_select_background));
        mSearchByIssue.setTextColor(getResources().getColor(R.color.white));
        mSearchByIssue.setTypeface(mSearchByIssue.getTypeface(), Typeface.BOLD);

    }

    private void showBoldAndUnderlineOnArticleTab() {
        // An empty article adapter starts a new article search; the dialog shown here is dismissed
        // by that search's callback.
        if (mSearchArticleResultViewAdapter.getData().isEmpty()) {
            progressDialog.show();
            searchArticle();
        }
        mSearchByArticle.setBackground(getResources().getDrawable(R.drawable.sh_tab_select_background));
        mSearchByArticle.setTextColor(getResources().getColor(R.color.white));
        mSearchByArticle.setTypeface(mSearchByArticle.getTypeface(), Typeface.BOLD);

        mSearchByIssue.setBackground(getResources().getDrawable(R.drawable.sh_tab_unselect_background));
        mSearchByIssue.setTextColor(getResources().getColor(R.color.primary_text_color));
        mSearchByIssue.setTypeface(mSearchByIssue.getTypeface(), Typeface.NORMAL);

    }

    private void articleON() {
        // For a B2B user with an empty keyword neither article area is shown, though the article
        // search below may still start.
        hideIssueArea();
        if (LoginManager.getInstance().isB2bLoggedIn()) {
            if (isKeywordIsNotEmpty()) {
                hideArticleAreaForB2C();
                showArticleAreaForB2B();
            }
        } else {
            hideArticleAreaForB2B();
            showArticleAreaForB2C();
        }

        showBoldAndUnderlineOnArticleTab();
    }

    /**
     * Makes the B2C article area, its header and its body visible.
     */
    private void showArticleAreaForB2C() {
        mRootArticleAreaForB2C.setVisibility(View.VISIBLE);
        LinearLayout childLayout = ((LinearLayout) mRootArticleAreaForB2C.getChildAt(0));
        //header
        childLayout.getChildAt(0).setVisibility(View.VISIBLE);
        //body
        childLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the B2B article area, its header and its body visible.
     */
    private void showArticleAreaForB2B() {
        mRootArticleAreaForB2B.setVisibility(View.VISIBLE);
        LinearLayout childLayout = ((LinearLayout) mRootArticleAreaForB2B.getChildAt(0));
        //header
        childLayout.getChildAt(0).setVisibility(View.VISIBLE);
        //body
        childLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Preview users never reach the API here; for other non-B2B users the result list is shown and
     * the save button state set before the request.
     */
    private void searchArticle() {
        if (!LoginManager.getInstance().isPreviewUser()) {
            if (!LoginManager.getInstance().isB2bLoggedIn()) {
                mArticleRecyclerviewArea.setVisibility(View.VISIBLE);
                enableSaveButtonIfNotEmpty();
            }
            callSearchArticleAPI();
        }
    }

    /**
     * Installs the save-button click handler instead of saving at once; setOnClickListener
     * replaces any earlier handler, so one handler remains and it reads the keyword field at click
     * time.
     */
    private void saveKeywordToDB() {
        mSkSaveKeywordBtn.setOnClickListener(v -> {
            // getData asks the view model for the stored keywords, which arrive through its live
            // data below.
            mShSuggestionViewModel.getData();
            mShSuggestionViewModel.getLiveData().observe(getViewLifecycleOwner(), data -> {
                // Removing the observers on the first delivery makes each click act on one
                // snapshot, so later changes to the stored list do not rerun these checks.
                mShSuggestionViewModel.getLiveData().removeObservers(getViewLifecycleOwner());
                List<String> keywordList = new ArrayList<>();
                for (MySearchInfo row : data) {
                    keywordList.add(row.getKeyword());
                }
                MagazineAnalytics.INSTANCE.trackSearchArticleClick(keywordList);
                List<MySearchInfo> registeredList = new ArrayList<>();
                boolean keywordDuplicated = false;
                for (MySearchInfo row : data) {
                    // Only rows flagged REGISTERED count toward the limit and the duplicate check;
                    // all rows feed the analytics list above.
                    if (row.getFlag() == SearchKeywordType.REGISTERED.ordinal()) {
                        registeredList.add(row);
                        // The duplicate test is an exact, case-sensitive string match.
                        if (row.getKeyword().equals(keyword)) {
                            keywordDuplicated = true;
                        }
                    }
                }
                // The limit is checked before duplicates: with ten registered keywords the limit
                // dialog shows even if the keyword is among them; with nine, a new keyword is
                // saved as the tenth.
                if (registeredList.size() >= 10) {
                    exceedLimit();
                } else {
                    if (keywordDuplicated) {
                        duplicateKeywordFound();
                    } else {
                        // Reached only when both checks pass; the success dialog then names the
                        // saved keyword.
                        mShSuggestionViewModel.saveOrUpdateKeyword(keyword, true);
                        showSuccessSaveDialog();
                    }
                }
            });
        });
    }

    private void duplicateKeywordFound() {
        CommonMessageDialog commonDialog = new CommonMessageDialog();
        commonDialog.setMessage(MagazineApplication.getAppContext().getString(R.string.ms_keyword_duplicate_value))
                .setPositiveLabel(getString(R.string.ok))
                .show(getChildFragmentManager(), "DUPLICATE_KEYWORD");
    }

    private void exceedLimit() {
        CommonMessageDialog commonDialog = new CommonMessageDialog();
        commonDialog.setMessage(MagazineApplication.getAppContext().getString(R.string.ms_keyword_limit_exceeds))
                .setPositiveLabel(getString(R.string.ok))
                .setNegativeLabel(getString(R.string.ms_switch_saved_home))
                .setNegativeAction(() -> {
                    // The negative button opens the saved-keywords page only when the host is a
                    // HomeContentActivity.
                    if (getActivity() != null && getActivity() instanceof HomeContentActivity) {
                        ((HomeContentActivity) getActivity()).openMyPage();
                    }
                }).show(getChildFragmentManager(), "LIMIT_EXCEEDS");
    }

    private void showSuccessSaveDialog() {
        CommonMessageDialog commonDialog = new CommonMessageDialog();
        commonDialog.setMessage(MagazineApplication
                .getAppContext()
                .getString(R.string.ms_keyword_saved, keyword))
                .setPositiveLabel(getString(R.string.ok))
                .show(getChildFragmentManager(), "SAVED_OK");
    }

    /**
     * For an empty keyword, users not logged in as B2B get the article prompt state; B2B users get
     * nothing here.
     */
    private void b2cArticleWithEmptyValue() {

        if (!LoginManager.getInstance().isB2bLoggedIn()) {
            setupEmptyDataForArticleSearch();
        }
    }

    /**
     * No request is made, so the dialog is shown and dismissed in the same call; the adapter is
     * cleared and emptySearchResult("") shows the prompt text because the keyword is empty.
     */
    private void setupEmptyDataForArticleSearch() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        enableSaveButtonIfNotEmpty();
        mSearchArticleResultViewAdapter.setData(null);
        emptySearchResult("");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Grey and disabled for an empty keyword; orange and enabled otherwise, which also logs a
     * search view event.
     */
    private void enableSaveButtonIfNotEmpty() {
        if (isKeywordIsNotEmpty()) {
            mSkSaveKeywordBtn.setBackground(getResources().getDrawable(R.drawable.save_keyword_button_orange));
            mSkSaveKeywordBtn.setEnabled(true);
            MagazineAnalytics.INSTANCE.trackMiSearchView();
        } else {
            mSkSaveKeywordBtn.setBackground(getResources().getDrawable(R.drawable.save_keyword_button_grey));
            mSkSaveKeywordBtn.setEnabled(false);
        }
    }

    private void callSearchArticleAPI() {
        // onFail clears the list and shows the empty message; onSuccess caches the response and
        // loads its first slice.
        final ArticleSearchListener<PageListResponse> listener = new ArticleSearchListener<PageListResponse>() {
            @Override
            public void onFail(String exceptionStr) {
                //filter result count
                MagazineAnalytics.INSTANCE.setFilteredResultCount( 0);
                mSearchArticleResultViewAdapter.setData(null);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                emptySearchResult(exceptionStr);
                //track
                MagazineAnalytics.INSTANCE.trackSearchResultView(ConstUtil.ParamKeys.ARTICLE.getId(), keyword);
            }

            @Override
            public void onSuccess(PageListResponse response) {
                //filter result count
                MagazineAnalytics.INSTANCE.setFilteredResultCount( response.getPages().size());
                //general case
                mSearchResultResponse = response;
                // A new response restarts paging. isLoading is raised before the first slice is
                // loaded so that the scroll listeners do not request page 2 while page 1 is still
                // pending. mArticleCurrentPage is reset here, so the slice starts from the first
                // page.
                isLoading = true;
                // Clearing isLastPage lets the scroll listeners page through the new result.
                isLastPage = false;
                mArticleCurrentPage = 1;
                loadNextPage();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //track
                MagazineAnalytics.INSTANCE.trackSearchResultView(ConstUtil.ParamKeys.ARTICLE.getId(), keyword);
            }
        };
        // The request is started before the save handler is installed, and the handler does not
        // wait for the result.
        RingApi.getInstance().search(keyword, listener);
        // B2B users get no save handler.
        if (!LoginManager.getInstance().isB2bLoggedIn()) {
            saveKeywordToDB();
        }

    }

    /**
     * Hides the article list and fills the empty text of the variant in use: B2B shows the
     * no-result message with the keyword, B2C shows the not-found message or, for an empty
     * keyword, the search prompt; the given string is then logged.
     */
    private void emptySearchResult(String exceptionStr) {
        mArticleRecyclerviewArea.setVisibility(View.GONE);
        if (LoginManager.getInstance().isB2bLoggedIn()) {
            mArticleEmptyResultForB2B.setVisibility(View.VISIBLE);
            mArticleEmptyResultForB2B.setText(MagazineApplication.getAppContext()
                    .getString(R.string.search_no_result_message, keyword));
        } else {
            mArticleEmptyResult.setVisibility(View.VISIBLE);
            mArticleEmptyResult.setText(isKeywordIsNotEmpty() ?
                    MagazineApplication.getAppContext().getString(R.string.ms_searched_item_not_found, keyword) :
                    MagazineApplication.getAppContext().getString(R.string.ms_search_article));
        }
        AppLogger.INSTANCE.log(exceptionStr);
    }

    /**
     * jsonSearch true runs the series lookup and its callback calls doSearch(false), the id-string
     * lookup, so each base search while attached is followed by one extra search.
     */
    private void doSearch(boolean jsonSearch) {
        LoadListener<List<Issue>> listener = ((data, status, exception) -> {
            // Once the fragment is detached the result is dropped and, for the base search, the
            // extra search is never started.
            if (!isAdded()){
                return;
            }
            // The empty message is set only after the extra search, and only if both searches left
            // the adapter empty.
            if (!jsonSearch && (data == null || data.isEmpty()) && issueSearchResultAdapter.getData().isEmpty()) {
                //if pagination list is showing if there is no response so need to hide it
                if (paginationProgressBarLL.getVisibility() == View.VISIBLE) {
                    paginationProgressBarLL.setVisibility(View.GONE);
                }
                //show empty state
                String message = MagazineApplication.getAppContext()
                        .getString(R.string.search_no_result_message, keyword);
                issueSearchEmptyText.setText(message);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else if ((data != null && data.size() > 0)) {
                // The first basic result
                if (jsonSearch) {
                    // The base result replaces the adapter data; the pagination bar stays up until
                    // the extra search reports.
                    issueSearchResultAdapter.setData(data);
                    //set visibility from gone to show pagination bar
                    paginationProgressBarLL.setVisibility(View.VISIBLE);
                } else {
                    //results of the second search
                    if (issueSearchResultAdapter.getData().isEmpty()) {
                        issueSearchResultAdapter.setData(data);
                    } else {
                        // With issues already shown, updateMagazineIssues adds only those whose id
                        // is new.
                        updateMagazineIssues(data);
                    }
                    //hide progress bar
                    if (paginationProgressBarLL.getVisibility() == View.VISIBLE) {
                        paginationProgressBarLL.setVisibility(View.GONE);
                    }
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                // show nothing to user since adapter has emptyview
                //hide progress bar
                if (paginationProgressBarLL.getVisibility() == View.VISIBLE) {
                    paginationProgressBarLL.setVisibility(View.GONE);
                }
            }
            // Base and extra counts go to separate analytics fields; a null result counts as zero.
            if (jsonSearch) {
                MagazineAnalytics.INSTANCE.setBaseResultCount( data != null ? data.size() : 0);
                doSearch(false);
            } else {
                MagazineAnalytics.INSTANCE.setExtraResultCount( data != null ? data.size() : 0);
            }
        });

        if (jsonSearch) {
            IssueProvider.getInstance().getIssuesForSeries(keyword, listener);
        } else {
            IssueProvider.getInstance().getIssueByIdString(keyword, listener);
        }
    }

    /**
     * Finds incoming issues whose id is not yet in the adapter on a background thread, sorts them
     * by publication date and posts them to the main thread; adapter ids A and B with incoming B
     * and C append only C, after incoming times existing comparisons.
     */
    private void updateMagazineIssues(List<Issue> data) {
        List<Issue> itemToAdd = new ArrayList<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler myHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // collect the issues not yet shown in the adapter
            List<Issue> existingList = issueSearchResultAdapter.getData();
            for (int baseIndex = 0; baseIndex < data.size(); baseIndex++) {
                boolean match = false;
                for (int existingIndex = 0; existingIndex < existingList.size(); existingIndex++) {
                    if (data.get(baseIndex).getId().equals(existingList.get(existingIndex).getId())) {
                        match = true;
                        break;
                    }
                }
                //if title cannot be matched push it a new list
                if (!match) {
                    itemToAdd.add(data.get(baseIndex));
                }
            }
            /*sort by PublicationDate*/
            Issue.sortByPublicationDate(itemToAdd);

            myHandler.post(() -> {
                // If the adapter is empty when the post runs, the new items become its data;
                // otherwise they are appended after the current rows.
                if (issueSearchResultAdapter.getData().isEmpty()) {
                    issueSearchResultAdapter.setData(itemToAdd);
                } else {
                    issueSearchResultAdapter.addNewData(itemToAdd);
                }
            });
        });
    }

    /**
     * Callback passed to RingApi.search: onFail receives a message string that emptySearchResult
     * logs, and onSuccess receives the response whose pages are sliced locally.
     */
    public interface ArticleSearchListener<T> {
        void onFail(String str);

        void onSuccess(T data);
    }
}
