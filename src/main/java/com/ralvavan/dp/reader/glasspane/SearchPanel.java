/*
 * A sliding panel holding a search field, a results list and a progress strip, wired to a
 * SearchBar.SearchController that runs queries and highlights chosen results. Text edits and
 * editor actions send the typed text to the controller through setQuery. updateIndexingState
 * toggles the shared searching flag and posts show or hide animations of the progress strip to the
 * main looper. While searching is true no query is sent, and the user gets a short toast instead.
 * Opening and closing the panel moves the soft keyboard and reports the new state to an optional
 * VisibilityListener.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.widgets.ClearableEditText;

import com.ralvavan.dp.reader.model.ModelAnnotations.ColorValue;
import app.reader.stats.AnimRes;
import app.reader.stats.IntegerRes;
import app.reader.stats.LayoutIds;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;
import slide.SlidingPanel;
import view.utils.ViewUtils;

public class SearchPanel extends SlidingPanel {

    private EditText searchInput;
    protected ListView resultsList;

    private LinearLayout progressContainer;
    private TextView statusText;
    private ProgressBar progressBar;
    private Toast noResultsToast;

    private int minQueryLength;
    /**
     * Set by updateIndexingState for states 2, 3 and 4 and cleared for state 1; while true, the
     * text watcher and the editor action listener hold back queries and show noResultsToast
     * instead.
     */
    private boolean searching = false;
    /**
     * Becomes true the first time state 1 arrives while searching, and no code in this class sets
     * it back to false.
     */
    private boolean stopSearchTimer = false;

    protected LinearLayout rootView;

    /**
     * Receives queries through setQuery and clicked results through highlight; the constructors
     * that take a controller also register this panel with it through setPanel.
     */
    protected SearchBar.SearchController searchListener;

    private VisibilityListener visibilityListener;

    public interface VisibilityListener {
        public void onVisibilityChanged(boolean isVisible);
    }

    /**
     * searchListener stays null here until setSearchImpl assigns one, and the input and click
     * listeners call it directly.
     */
    public SearchPanel(Context context) {
        super(context);
        initViews();
    }

    @Override
    public void setOpened(boolean isOpened, boolean holdAfterAnimation, boolean skipAnimation) {
        // The base class moves the panel first. Closing then always hides the keyboard, opening
        // shows it only when the field is empty, and the listener hears every call, including
        // repeated ones with the same state.
        super.setOpened(isOpened, holdAfterAnimation, skipAnimation);
        if (!isOpened) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
        } else if (TextUtils.isEmpty(searchInput.getText())) { // Don't show keyboard when text is already entered.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(isOpened);
        }
    }

    /**
     * Hides the soft keyboard of the search input.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
    }

    /**
     * Drives the progress strip from indexing states: 2, 3 and 4 start a search once and post a
     * fade-in, 4 also sets a determinate percent, and 1 ends the search and posts a fade-out. Any
     * other value changes nothing. View changes inside the posted runnables run on the main
     * looper, whichever thread calls this method.
     */
    public void updateIndexingState(int state, Bundle info) {
        // Switch on the indexing state
        switch (state) {
            case 1:
                // Only a transition out of searching ends it, so repeated state 1 calls post no
                // further hide.
                if (searching) {
                    searching = false;
                    stopSearchTimer = true;

                    // The visibility is read on the main looper, after any show posted before it,
                    // so a show still queued when indexing ends is hidden once it has run.
                        Handler mainHandler = new Handler(getContext().getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            public void run() {
                                // When the strip is not visible there is nothing to hide, so both
                                // the status text and the animation are skipped.
                                if (progressContainer.getVisibility() != View.VISIBLE) {
                                    return;
                                }
                                statusText.setText(getResources().getString(StringRes.indexingFinished));

                                Animation hideAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.progressHide);
                                Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // GONE is set only once the fade-out ends, so the strip
                                        // stays laid out while the animation plays.
                                        progressContainer.setVisibility(View.GONE);
                                        progressContainer.requestLayout();
                                    }
                                };
                                hideAnim.setAnimationListener(showAnimListener);
                                progressContainer.startAnimation(hideAnim);
                            }
                        };
                        mainHandler.post(myRunnable);
                }
                break;
            case 2:
            case 3:
                // The flag is set on the caller's thread before the show is posted, so a second
                // state 2 or 3 arriving before the runnable runs posts no second fade-in.
                if (!searching) {
                    searching = true;
                    Handler mainHandler = new Handler(getContext().getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        public void run() {
                            progressContainer.setVisibility(View.VISIBLE);
                            progressBar.setIndeterminate(true);
                            Animation showAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.progressShow);
                            progressContainer.startAnimation(showAnim);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
                break;
            case 4:
                if (!searching) {
                    searching = true;
                    Handler mainHandler = new Handler(getContext().getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        public void run() {
                            progressContainer.setVisibility(View.VISIBLE);
                            progressBar.setIndeterminate(true);
                            Animation showAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.progressShow);
                            progressContainer.startAnimation(showAnim);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
                // Falls back to -1 when no bundle comes with the update; for a bundle that lacks
                // the key, Bundle.getInt returns 0.
                int percent = -1;
                if (info != null) {
                    percent = info.getInt("AndroidRalvavan.IndexationInProgress");
                }
                // The percent is applied within this call, while the fade-in above runs later on
                // the main looper.
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(percent);
                }
                break;
        }
    }

    protected void initViews() {
        // The toast is created once and reused, so isShown on its view can tell whether it is
        // still on screen, and repeated triggers do not stack messages.
        noResultsToast = Toast.makeText(getContext(), getResources().getString(StringRes.searchToastMessage), Toast.LENGTH_SHORT);
        // Read once from resources; the text watcher compares the full text length against it on
        // every change.
        minQueryLength = getContext().getResources().getInteger(IntegerRes.searchMinQueryLength);
        // Inflated without a parent, then installed as the panel's content at the end of this
        // method.
        rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(LayoutIds.searchPanel, null);

        // The layout must hold a ClearableEditText under this id, or the cast fails.
        searchInput = (ClearableEditText) rootView.findViewById(ViewIds.searchInput);

        progressContainer = (LinearLayout) rootView.findViewById(ViewIds.searchProgressContainer);
        statusText = (TextView) rootView.findViewById(ViewIds.searchStatusText);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.searchProgressBar);
        resultsList = (ListView) rootView.findViewById(ViewIds.searchResultsList);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is searched once it holds at least minQueryLength characters;
                // a shorter one clears the query.
                if (s.length() >= minQueryLength) {
                    if (!searching) {
                        searchListener.setQuery(s.toString());
                    } else if (!noResultsToast.getView().isShown()) {
                        noResultsToast.show();
                    }
                } else if (!searching) {
                    searchListener.setQuery("");
                } else if (!noResultsToast.getView().isShown()) {
                    noResultsToast.show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!searching) {
                    searchListener.setQuery(v.getText().toString());
                } else if (!noResultsToast.getView().isShown()) {
                    noResultsToast.show();
                }
                // Returning false leaves the action unconsumed, so the platform's default handling
                // of the editor action still runs.
                return false;
            }
        });

        resultsList.setOnItemClickListener(new SearchResultClickListener(searchInput));

        searchInput.requestFocus();
        setContentView(rootView);
    }

    /**
     * Handles taps on results. The tapped adapter item is cast to SearchResult and a null item is
     * ignored; otherwise the keyboard is hidden before the controller highlights the result.
     */
    private final class SearchResultClickListener implements AdapterView.OnItemClickListener {
        private final EditText searchInput;

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            SearchResult clickedResult = (SearchResult) arg0.getAdapter().getItem(position);
            if (clickedResult != null) {
                // Request a hide keyboard.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
                searchListener.highlight(clickedResult);
            }
        }

        private SearchResultClickListener(EditText searchInput) {
            super();
            this.searchInput = searchInput;
        }
    }

    /**
     * Applies colors to the internal widgets of this custom type. The whole search panel remains neutral. Only the
     * search input adapts itself to the color scheme. Its text and highlight use the text color, its hint a
     * translucent variant of the text color. Its background is tinted with the inner color when checked or focused.
     *
     * @param outerColor The color surrounding the inner color on the color scheme.
     * @param innerColor The middle color on the color scheme.
     * @param textColor The color in the centre of the color scheme.
     */
    public void applyColors(@ColorValue final int outerColor, @ColorValue final int innerColor, @ColorValue final int textColor) {
        // A fully opaque text color goes through setColorAlpha with 0x90 to make the hint. A color
        // that already has any transparency is used unchanged, so 0x80FFFFFF stays 0x80FFFFFF.
        final int hintColor = (Color.alpha(textColor) == 255) ? AQColorUtils.setColorAlpha(textColor, (byte) 0x90) : textColor;
        searchInput.setTextColor(textColor);
        searchInput.setHintTextColor(hintColor);
        searchInput.setHighlightColor(textColor);

        // ColorStateList takes the first row whose states all match the view's current state, so
        // this order decides which color applies when several rows match.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_focused},
                new int[]{android.R.attr.state_focused}
        };
        int[] colors = new int[]{
                hintColor,
                innerColor,
                hintColor,
                innerColor
        };
        // The background is wrapped so that a tint list can be set on it, then applied back to the
        // input through ViewUtils.
        Drawable background = DrawableCompat.wrap(searchInput.getBackground());
        DrawableCompat.setTintList(background, new ColorStateList(states, colors));
        ViewUtils.applyBackground(searchInput, background);
    }

    /**
     * The controller receives this panel through setPanel before initViews creates the views.
     */
    public SearchPanel(Context context, SearchBar.SearchController listener) {
        super(context);
        searchListener = listener;
        searchListener.setPanel(this);
        initViews();
    }

    /**
     * Creates a SearchPanel with a visibility listener. It will be informed by the panel Open/Close events.
     *
     * @param context A context to initialize views.
     * @param listener A SearchListener to trigger searches and work with the SearchResults.
     * @param visibilityListener A VisibilityListener to be informed by this panel's state feedback.
     */
    public SearchPanel(Context context, SearchBar.SearchController listener, VisibilityListener visibilityListener) {
        // The listener is assigned only after the two-argument constructor returns, so it hears
        // only open or close events that come after construction.
        this(context, listener);
        this.visibilityListener = visibilityListener;
    }

    /**
     * @return True once indexing has completed after having been in progress.
     */
    public boolean getStopSearchTimer() {
        return stopSearchTimer;
    }

    /**
     * Replaces the controller without calling setPanel, unlike the constructors.
     */
    public void setSearchImpl(SearchBar.SearchBarImpl searchImpl) {
        searchListener = searchImpl;
    }
}
