package jp.co.valvilio.magazine.fragment.search;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.MainNavFragment;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.provider.DataCallback;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;
import jp.co.valvilio.magazine.util.DialogHelper;
import jp.co.valvilio.magazine.util.UiUtil;
import jp.co.valvilio.magazine.util.ReproHelper;
import jp.co.valvilio.magazine.util.SiteCatalystHelper;
import jp.co.valvilio.magazine.view.CustomProgressDialog;
import issuelist.IssueAdapter2;
import issuelist.IssueSearchResultAdapter;

/**
 * This fragment is used in search feature.
 * It shows search container( title and issue list).
 * 
 */
public class KeywordSearchFragment extends MainNavFragment {
    /**
     * titleLoading and issueLoading track the two searches, which run at the same time. The
     * loading dialog is hidden only after both have answered.
     */
    private View rootView;
    private EditText keywordEditText;
    private View mainArea;
    private IssueSearchResultAdapter titleSearchAdapter;
    private IssueSearchResultAdapter issueSearchAdapter;
    private boolean titleLoading;
    private boolean issueLoading;
    private CustomProgressDialog loadingDialog;
    private TextView titleEmptyText;
    private TextView issueEmptyText;
    private String keyword;

    /**
     * Override onCreateView.In here, it will do followings:
     * 1.Inflate this fragment.
     * 2.Setup empty text view and search box view。
     * 3.Get last saved keyword
     * @return : rootView instance
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_keyword_search, container, false);
        View titleEmpty = rootView.findViewById(R.id.title_search_empty);
        titleSearchAdapter = new IssueSearchResultAdapter();
        titleSearchAdapter.setActivity(getActivity());
        titleSearchAdapter.setEmptyStateView(titleEmpty);
        RecyclerView titleSearchResultList =
                (RecyclerView) rootView.findViewById(R.id.title_search_result_recycler);
        if (titleSearchResultList != null) {
            titleSearchResultList.setAdapter(titleSearchAdapter);
            titleSearchResultList.setLayoutManager(new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false));
            titleSearchResultList.setNestedScrollingEnabled(false);
        }

        View issueEmpty = rootView.findViewById(R.id.issue_search_empty);
        issueSearchAdapter = new IssueSearchResultAdapter();
        issueSearchAdapter.setActivity(getActivity());
        issueSearchAdapter.setEmptyStateView(issueEmpty);
        RecyclerView issueSearchResultList =
                (RecyclerView) rootView.findViewById(R.id.issue_search_result_recycler);
        if (issueSearchResultList != null) {
            issueSearchResultList.setAdapter(issueSearchAdapter);
            issueSearchResultList.setLayoutManager(new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false));
            issueSearchResultList.setNestedScrollingEnabled(false);
        }

        setUpSearchBox();
        loadingDialog = new CustomProgressDialog(getActivity());
        loadingDialog.setCancelable(false);
        mainArea = rootView.findViewById(R.id.main_area);
        titleEmptyText =
                (TextView) rootView.findViewById(R.id.title_search_empty_text);
        issueEmptyText =
                (TextView) rootView.findViewById(R.id.issue_search_empty_text);
        // Only the keyword is restored after recreation. onStart then runs the search again, so
        // the results are not saved.
        keyword = savedInstanceState == null ? null :
                savedInstanceState.getString("keyword");

        return rootView;
    }

    /**
     * When this method is called, keyword the user is
     * searching will be saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved keyword is the last one submitted, not the text currently in the edit box.
        outState.putString("keyword", keyword);
    }

    /**
     * Modify the visibility of main area.
     * If the user has not entered a keyword yet, hide main area. Otherwise
     * call performSearch().
     *
     */
    @Override
    public void onStart() {
        super.onStart();

        // Focus is cleared first so that the requestFocus below triggers the focus listener, which
        // shows the keyboard when there is no keyword.
        keywordEditText.clearFocus();
        if (!TextUtils.isEmpty(keyword)) {
            mainArea.setVisibility(View.VISIBLE);
            // If keyword was not null,search it directly
            performSearch();
        } else {
            mainArea.setVisibility(View.INVISIBLE);

            keywordEditText.requestFocus();
        }
    }

    /**
     * Tell site catalyst this screen is displayed
     */
    @Override
    public void onResume() {
        super.onResume();
        SiteCatalystHelper.trackPage(SiteCatalystHelper.PAGE.SEARCH);

    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed on stop so it does not stay up while the fragment is not
        // visible. A search that finishes later calls hide on it.
        loadingDialog.dismiss();
    }

    /**
     * This method will do following:
     * 1.Get EditText instance
     * 2.Setup the text transformation method as SingleLineTransformationMethod
     * 3.Listen user click search key of IME keyboard or enter key of physical
     *   keyboard
     * 4.Listen user click cancel,clear searching box.
     */
    private void setUpSearchBox() {
        // Edit field
        keywordEditText =
                (EditText) rootView.findViewById(R.id.keyword_search_edittext);
        keywordEditText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        keywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only key-down events are handled. IME actions that come without a KeyEvent
                // (event == null) return false here and never start a search.
                if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                String keyword = v.getText().toString();
                // Empty input is consumed (returns true) so nothing else reacts to it, and no
                // search starts.
                if (TextUtils.isEmpty(keyword)) {
                    return true;
                }

                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The field is updated before performSearch, since the search and the
                    // analytics calls read this.keyword rather than the edit box text.
                    KeywordSearchFragment.this.keyword = keyword;
                    performSearch();
                }

                // Returning false lets the default editor action handling still run after a search
                // has started.
                return false;
            }
        });
        // The keyboard follows focus, so each clearFocus in this class also hides it.
        keywordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UiUtil.getInstance().showKeyboard(keywordEditText);
                } else {
                    UiUtil.getInstance().hideKeyboard(keywordEditText);
                }
            }
        });

        ImageView cancelImage = (ImageView) rootView.findViewById(R.id.cancel_image);
        if (cancelImage != null) {
            cancelImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the box does not reset the keyword field, so the previous search is
                    // still restored after recreation.
                    keywordEditText.getText().clear();
                    keywordEditText.clearFocus();
                }
            });
        }
    }

    /**
     * Set loading  visibility to true. When calling performSearch(), we'll
     * make loading shown up and call loadResults() twice.
     *
     */
    private void performSearch() {
        keywordEditText.clearFocus();
        mainArea.setVisibility(View.VISIBLE);

        loadingDialog.show();
        // Both flags are set before either request starts. If a provider answers synchronously,
        // the dialog could otherwise be hidden before the other search has even begun.
        titleLoading = true;
        issueLoading = true;
        loadResults(true);
        loadResults(false);

        SiteCatalystHelper.trackSearch(SiteCatalystHelper.PAGE.SEARCH, keyword);
        ReproHelper.trackScreen(ReproHelper.ScreenEvent.SEARCH);
    }

    /**
     * Specify load data position according to different searching box.
     * If the value of (isTitle == true),then we load title results,
     * otherwise we load issue results.
     * This method will do following:
     * 1.Create listener of provider.
     * 2.Replace result data and set up the empty text.
     * 3.Modify searching state.
     * 4.Hide loading dialog
     *
     * @param isTitle the status of searching box, true refer to title, false refer to issue
     */
    private void loadResults(final boolean isTitle) {
        final IssueAdapter2 adapter = isTitle ? titleSearchAdapter : issueSearchAdapter;
        DataCallback<List<Issue>> listener = new DataCallback<List<Issue>>() {

            @Override
            public void onResult(List<Issue> issues, LoadStatus status, RemException e) {
                // The adapters are updated whatever the status and error. A null list is passed to
                // setItems as it is.
                adapter.setData(issues);
                // The message uses the current keyword field when the answer arrives. If a newer
                // search has started by then, it shows the newer keyword.
                String emptyText =
                        MagazineApplication.getAppContext().getString(R.string.search_no_result_message,
                                keyword);
                if (isTitle) {
                    titleLoading = false;

                    // Set up the empty text.
                    titleEmptyText.setText(emptyText);
                } else {
                    issueLoading = false;

                    // Set up the empty text.
                    issueEmptyText.setText(emptyText);

                }


                // The dialog is hidden and the no-hit search is reported only once both searches
                // are done. The no-hit report is sent only when both lists are empty.
                if (!titleLoading && !issueLoading) {
                    loadingDialog.hide();

                    if (titleSearchAdapter.getItemCount() == 0
                            && issueSearchAdapter.getItemCount() == 0) {
                        SiteCatalystHelper.trackSearchNoHit(SiteCatalystHelper.PAGE.SEARCH,
                                keyword);
                    }
                }
            }
        };

        // Titles and issues come from two separate provider calls, and both use the same callback
        // logic.
        if (isTitle) {
            IssueProvider.getInstance().searchTitles(keyword, listener);
        } else {
            IssueProvider.getInstance().getIssueByIdString(keyword, listener);
        }
    }

    /**
     * Override getTitle which is defined in parent Interface.
     *
     * @return This fragment title refer to menu item named search.
     */
    @Override
    public Object getToolbarTitle() {
        return MagazineApplication.getAppContext().getString(R.string.menu_item_search);
    }

    /**
     * Override getAnalyticsPageName which is defined in parent Interface.
     *
     * @return Analytics page name of the search screen.
     */
    @Override
    public String getTrackingPage() {
        return SiteCatalystHelper.PAGE.SEARCH.pageName;
    }

    /**
     * component using this class does not need to be refreshed.
     */
    public boolean isRefreshable() {
        return false;
    }
}
