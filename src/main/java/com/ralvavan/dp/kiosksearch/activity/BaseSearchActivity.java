/*
 * Base search screen that connects a text field, a recent-search list and a dimming overlay to a
 * HistoryStore, and leaves the layout and the search itself to subclasses through initLayout and
 * performSearch. onCreate finds the views, builds the adapter and listeners, then calls
 * setRecentVisible, which fades the overlay in and reveals the toolbar once it is laid out.
 * History comes back through onItemsReceived, which fills the adapter and calls showResults; the
 * slide-in ends with simulateFieldTap, whose marked touch events reach the field's own touch
 * listener. Queries arrive from the keyboard search action, a suggestion tap or voice recognition,
 * and all pass through submitQuery. exitSearch chains hiding the results, hiding the toolbar and
 * finishing with no transition.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.utils.Internet;
import com.ralvavan.utils.graphics.AQColorUtils;

import animators.BaseItemAnimator;

import view.utils.Pixels;

import app.history.HistoryListener;
import app.history.HistoryManager;
import app.history.HistoryStore;

import app.kiosk4.KioskBaseActivity;

import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.KioskSearchLayouts;
import res.StringRes;

import app.search.RecentSearchItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * onCreate calls initLayout before any findViewById, so the layout a subclass sets there must
 * contain every id looked up afterwards.
 */
public abstract class BaseSearchActivity extends KioskBaseActivity implements HistoryListener {

    /**
     * Created in onCreate with this activity passed in; the field's listeners call its add, remove
     * and clear with the current text.
     */
    protected HistoryStore presenter;

    protected AppCompatEditText searchInput;
    protected RecyclerView resultsList;
    protected RecentSearchAdapter suggestionAdapter;
    /**
     * Whether it counts as shown is judged by its alpha, not its visibility (see
     * isOverlayVisible).
     */
    protected View overlay;
    protected SearchToolbarView toolbar;

    /**
     * Returns true only when the recognizer activity was started; with no connection, or when no
     * activity handles the intent, it shows a toast and returns false.
     */
    private boolean startVoiceSearch() {
        boolean connected = Internet.checkInternetConnection(this);
        if (!connected) {
            Toast.makeText(this, getString(StringRes.no_connection_message), Toast.LENGTH_SHORT).show();
            return false;
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(StringRes.voice_search_prompt));

        try {
            // Request code 100 must match the case handled in onActivityResult, or the recognized
            // text is never used.
            startActivityForResult(intent, 100);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    getApplicationContext(),
                    getString(StringRes.voice_search_error),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Replaces the whole list and refreshes every row, then calls showResults; each delivery
     * therefore adds another one-shot layout listener and asks the overlay to fade in.
     */
    @Override
    public void onItemsReceived(List<RecentSearchItem> history) {
        suggestionAdapter.setItems(history);
        suggestionAdapter.notifyDataSetChanged();
        showResults();
    }

    /**
     * Showing returns early when the overlay already has a nonzero alpha, but hiding always runs
     * the animation.
     */
    protected void animateOverlay(final boolean visible) {
        if (visible && isOverlayVisible()) {
            return;
        }

        final ViewPropertyAnimator animator = overlay.animate()
                .alpha(visible ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible at the start so a fade-in from alpha 0 can be seen.
                        overlay.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set to GONE only after a fade-out ends, so the fade plays before the
                        // overlay stops taking clicks.
                        if (!visible) overlay.setVisibility(View.GONE);
                    }
                })
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

        if (visible) {
            animator.setInterpolator(new DecelerateInterpolator());
        } else {
            animator.setInterpolator(new AccelerateInterpolator());
        }
        animator.start();
    }

    protected boolean isResultsVisible() {
        return resultsList.getVisibility() == View.VISIBLE;
    }

    /**
     * Hide the keyboard, then hide the results with animation.
     * The listener is notified at once if the results are not visible.
     */
    public void hideResults(final Animator.AnimatorListener listener) {
        // The keyboard is hidden first, so it closes even when the list is already hidden.
        hideKeyboard();

        if (resultsList.getVisibility() == View.VISIBLE) {
            animateOverlay(false);
            resultsList.animate()
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animator) {
                            if (listener != null) {
                                listener.onAnimationStart(animator);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // INVISIBLE rather than GONE keeps the list in layout, and the alpha
                            // goes back to 1 because showResults animates only translation, not
                            // alpha.
                            resultsList.setVisibility(View.INVISIBLE);
                            resultsList.setAlpha(1);
                            if (listener != null) {
                                listener.onAnimationEnd(animator);
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                            if (listener != null) {
                                listener.onAnimationRepeat(animator);
                            }
                        }
                    })
                    .start();
        } else {
            // With no animation to run, the listener gets onAnimationEnd at once with a null
            // animator, so listeners must not rely on that argument.
            if (listener != null) {
                listener.onAnimationEnd(null);
            }

        }
    }

    /**
     * Show results list with a slide-in animation once it has been laid out.
     */
    public void showResults() {
        // The slide-in waits for the next layout pass so the measured height is known; the
        // listener removes itself first, so it fires only once.
        resultsList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                view.removeOnLayoutChangeListener(this);
                if (!isResultsVisible()) {
                    // With a measured height of 800 and a top of 0, setY(-400) sets translationY
                    // to -400 and the animation adds 400, ending at 0.
                    final float startY = resultsList.getMeasuredHeight() / 2;
                    resultsList.setVisibility(View.VISIBLE);
                    resultsList.setY(-startY);

                    resultsList.animate()
                            .setInterpolator(new DecelerateInterpolator())
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .translationYBy(startY)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Focuses the field and places the cursor once the list has
                                    // finished sliding in.
                                    simulateFieldTap();
                                }
                            })
                            .start();
                }
            }
        });

        // The overlay fade starts immediately and does not wait for the layout pass above.
        animateOverlay(true);
    }

    /**
     * Reveal the toolbar with an animation.
     */
    public void revealToolbar() {
        // presenter.clear runs only from the end callback passed to animateShow.
        toolbar.animateShow(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                presenter.clear();
            }
        });
        animateOverlay(true);
    }

    /**
     * Each step starts from the previous one's end callback: the results hide, then the toolbar
     * hides, then the activity finishes with no transition.
     */
    public void exitSearch() {
        hideResults(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                toolbar.animateHide(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
    }

    /**
     * Close the search results and keyboard, if open.
     */
    public void hideResultsSilently() {
        // Passing null means no one is told when the hide ends.
        hideResults(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled; other codes reach super alone.
        switch (requestCode) {
            case 100: {
                // A cancelled recognition (no OK result) and a null intent both end in the error
                // toast.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first entry of EXTRA_RESULTS is both shown in the field and submitted as
                    // the query.
                    searchInput.setText(result.get(0));
                    submitQuery(result.get(0));
                } else {
                    Toast.makeText(this, getString(StringRes.voice_search_error), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);

        initLayout();

        toolbar = findViewById(IdRes.search_toolbar);
        searchInput = findViewById(IdRes.search_input);
        overlay = findViewById(IdRes.search_overlay);
        presenter = new HistoryManager(this);
        resultsList = findViewById(IdRes.recent_search_list);
        resultsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starting INVISIBLE makes isResultsVisible false, so the first showResults slides the
        // list in.
        resultsList.setVisibility(View.INVISIBLE);

        suggestionAdapter = new RecentSearchAdapter();
        suggestionAdapter.setOnSuggestionClickListener(new RecentSearchAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(final String term) {
                // The query is submitted before setText; setText then fires the text watcher,
                // which calls presenter.remove only if the field holds focus.
                submitQuery(term);
                searchInput.setText(term);
                // Puts the cursor after the last character, or at 0 for an empty term.
                searchInput.setSelection(TextUtils.isEmpty(term) ? 0 : term.length());
            }
        });
        resultsList.setAdapter(suggestionAdapter);
        // New rows start one row height above their slot and fully transparent, then slide down
        // and fade in; clearAddAnimation restores both values if the animation is cut short.
        resultsList.setItemAnimator(new BaseItemAnimator() {
            @Override
            protected ViewPropertyAnimatorCompat setupAddAnimation(final View view, final ViewPropertyAnimatorCompat animator) {
                return animator
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setInterpolator(new DecelerateInterpolator())
                        .translationY(0)
                        .alpha(1);
            }

            @Override
            protected void prepareAddAnimation(final View view) {
                view.setTranslationY(-view.getHeight());
                view.setAlpha(0);
            }

            @Override
            protected void clearAddAnimation(final View view) {
                view.setTranslationY(0);
                view.setAlpha(1);
            }
        });

        // One color picked from the base search color and the system dark gray tints the field,
        // the action icon and the back icon.
        final int darkestColor = AQColorUtils.getDarkestColor(
                getResources().getColor(ColorRes.search_base_color),
                getResources().getColor(android.R.color.darker_gray));

        // set the color for input background
        searchInput.setSupportBackgroundTintList(ColorStateList.valueOf(darkestColor));

        final AppCompatImageView clearIcon = findViewById(IdRes.search_action_icon);
        clearIcon.setImageResource(DrawableRes.ic_voice_search);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon has two roles: on an empty field it starts voice search, otherwise it
                // clears the text; afterTextChanged swaps its drawable to match.
                if (0 == searchInput.getText().length()) {
                    startVoiceSearch();
                } else {
                    searchInput.setText("");
                    // Runs after setText(""), so it passes the now empty text.
                    presenter.remove(searchInput.getText().toString());
                }
            }
        });
        clearIcon.setColorFilter(darkestColor);

        // set the color for the back icon
        final ImageView mag = (AppCompatImageView) findViewById(IdRes.search_back_icon);
        mag.setColorFilter(darkestColor);
        mag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOverlayClicked();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text is consumed; every other action
                // returns false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0) {
                    final String text = v.getText().toString();
                    submitQuery(text);
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do nothing
            }

            @Override
            public void onTextChanged(CharSequence newFilter, int i, int i1, int i2) {
                final View current = getCurrentFocus();
                // Text set while the field lacks focus, as after hideKeyboard clears it, skips
                // presenter.remove.
                if (current == searchInput) {
                    presenter.remove(newFilter.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearIcon.setImageResource(s.length() > 0 ? DrawableRes.ic_clear_search : DrawableRes.ic_voice_search);
            }
        });

        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts on ACTION_UP only, so a down/up pair produces one call.
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    // taps sent by simulateFieldTap() carry this meta state
                    if (motionEvent.getMetaState() != 85469) {
                        presenter.remove(searchInput.getText().toString());
                    }

                    final String text = searchInput.getText().toString();
                    searchInput.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
                }
                // Returning false lets the EditText still handle the touch itself, for cursor
                // placement and the keyboard.
                return false;
            }
        });

        // A first launch (null state) shows recent searches; a restore uses the saved flag,
        // defaulting to true when it is absent.
        final boolean recentVisible = state == null || state.getBoolean("isRecentVisible", true);
        setRecentVisible(recentVisible);

        ViewCompat.setElevation(toolbar, Pixels.toPixels(6));
        ViewCompat.setElevation(findViewById(IdRes.search_bar), Pixels.toPixels(6));
        ViewCompat.setElevation(overlay, Pixels.toPixels(6));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved from the list's visibility and read back in onCreate under the same key.
        outState.putBoolean("isRecentVisible", resultsList.getVisibility() == View.VISIBLE);
    }

    /**
     * Overridable hook; by default a tap on the overlay hides the results and the keyboard.
     */
    protected void onOverlayClicked() {
        hideResultsSilently();
    }

    /**
     * The term goes to the store before the subclass search runs; every query path, including
     * voice and suggestions, passes through here.
     */
    protected void submitQuery(String term) {
        presenter.add(term);
        performSearch(term);
    }

    protected void hideKeyboard() {
        // Focus is cleared before the keyboard is hidden, so later programmatic text changes skip
        // the focus-gated presenter.remove.
        searchInput.clearFocus();
        final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void setRecentVisible(final boolean visible) {
        if (visible) {
            // Hides the toolbar until its first layout, then revealToolbar animates it in, which
            // in turn leads to presenter.clear.
            animateOverlay(true);

            // keep the toolbar hidden until it is laid out, then reveal it
            toolbar.setVisibility(View.INVISIBLE);
            toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    view.removeOnLayoutChangeListener(this);
                    revealToolbar();
                }
            });
        } else {
            // When the list should stay hidden, results and keyboard close and the window is told
            // to keep the soft keyboard hidden.
            hideResultsSilently();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Focuses the field, then sends a down and an up event at half the measured width and y 0; a
     * field 600 pixels wide is tapped at x 300.
     */
    protected void simulateFieldTap() {
        searchInput.requestFocus();
        final int halfWidth = searchInput.getMeasuredWidth() / 2;
        // simulate a tap in the middle of the field; the meta state marks it as simulated
        searchInput.dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, halfWidth, 0, 85469));
        searchInput.dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, halfWidth, 0, 85469));
    }

    private boolean isOverlayVisible() {
        // Any nonzero alpha counts, so an overlay still fading out is treated as visible and a
        // fade-in request is skipped.
        return overlay.getAlpha() != 0;
    }

    /**
     * Package-private, so subclasses must live in this package; it receives each submitted term
     * after it is stored.
     */
    abstract void performSearch(String term);

    /**
     * Called at the start of onCreate, before any views are looked up.
     */
    abstract void initLayout();

    /**
     * Shows each recent term with its relative time and reports taps through
     * OnSuggestionClickListener.
     */
    static class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.ItemViewHolder> {

        private OnSuggestionClickListener listener;
        private List<RecentSearchItem> items = new ArrayList<>();

        @Override
        public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new ItemViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(KioskSearchLayouts.item_recent_search, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {

            // The relative text is computed with minute resolution; a gap from 0 up to one minute
            // is replaced by the just-now string, while a future timestamp (negative gap) keeps
            // the relative text.
            final long timeStamp = items.get(position).getTimestamp();
            final long now = System.currentTimeMillis();

            String textTimeStamp = DateUtils.getRelativeTimeSpanString(timeStamp, now, DateUtils.MINUTE_IN_MILLIS).toString();
            long diff = now - timeStamp;
            if (diff >= 0 && diff < DateUtils.MINUTE_IN_MILLIS) {
                textTimeStamp = holder.itemView.getResources().getString(StringRes.recent_search_just_now);
            }

            final TextView timeStampTextView = holder.itemView.findViewById(IdRes.recent_search_time);
            timeStampTextView.setText(textTimeStamp);

            final TextView termView = holder.itemView.findViewById(IdRes.recent_search_term);

            // Recomputed on every bind from the same two colors the activity uses.
            final int darkestColor = AQColorUtils.getDarkestColor(
                    holder.itemView.getContext().getResources().getColor(ColorRes.search_base_color),
                    holder.itemView.getContext().getResources().getColor(android.R.color.darker_gray));

            // String.valueOf turns a null term into the text "null", and that text is what a tap
            // on the row reports.
            termView.setText(String.valueOf(items.get(position).getTerm()));
            termView.setTextColor(darkestColor);

            // A new listener is set on every bind; it reads the bound TextView, so it reports the
            // text currently shown in that row.
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onSuggestionClick(termView.getText().toString());
                            }
                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(final List<RecentSearchItem> items) {
            // Copies the list so later changes to the caller's list don't reach the adapter; the
            // caller must notify, as onItemsReceived does.
            this.items = new ArrayList<>(items);
        }

        public void setOnSuggestionClickListener(final OnSuggestionClickListener listener) {
            this.listener = listener;
        }

        /**
         * Receives the row's displayed term text.
         */
        interface OnSuggestionClickListener {
            void onSuggestionClick(String term);
        }

        /**
         * Holds nothing but the row; views are found with findViewById on each bind.
         */
        static class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(final View itemView) {
                super(itemView);
            }
        }
    }

}
