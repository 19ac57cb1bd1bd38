/*
 * A horizontal strip of note, highlight and bookmark buttons with a note-count badge, whose child
 * views are looked up in onFinishInflate and recoloured by applyTheme. Button clicks and
 * configuration changes are passed on to each registered ButtonListener. The resting opacity is
 * kept in alpha, and updateAlpha recomputes it whenever the note count or bookmark state changes.
 * flashButtons fades the whole strip up to that opacity, then fades it out after a pause.
 * setBookmarked and setNumberOfNotes use child fields that only onFinishInflate fills, so
 * inflation must finish before they are called.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.ButtonUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import app.reader.stats.ResourceIds;
import app.reader.stats.ViewIds;
import view.utils.ViewUtils;

public class ActionButtonsView extends LinearLayout implements QuickActionView {

    /**
     * CopyOnWriteArrayList makes each notify loop iterate over a snapshot, so a listener may add
     * or remove listeners during a callback without a ConcurrentModificationException.
     */
    protected CopyOnWriteArrayList<ButtonListener> listeners;
    protected View notesContainer;
    protected ImageView noteButton;
    protected ImageView highlightButton;
    protected TextView notesCountText;
    protected CheckBox bookmarkCheckBox;
    protected UserInterfaceService.Theme theme;
    /**
     * Last value given to setNumberOfNotes, and 0 until then; updateAlpha reads it together with
     * the bookmark checkbox.
     */
    protected int numberOfNotes;
    /**
     * Opacity that flashButtons fades to: 1 normally, or 0.5 when the page has no notes and no
     * bookmark. The click handlers change it for a moment and then restore it.
     */
    public float alpha = 1.0F;

    public ActionButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        listeners = new CopyOnWriteArrayList<ButtonListener>();
    }

    /**
     * This method updates the alpha of the view, according to the number of
     * notes and if the bookmark is checked or not.
     */
    private void updateAlpha() {

        // Initialize the alpha to its maximum.
        alpha = 1;

        // Check if there is some notes for the current page
        // and whether the bookmark is set or not.
        if (numberOfNotes == 0 && !bookmarkCheckBox.isChecked()) {
            // in such case set the alpha to its half
            alpha = 0.5f;
        }

    }

    @Override
    public void flashButtons() {
        // Cancelling first stops any fade still running, such as the delayed fade-out of an
        // earlier flash, so a new flash starts from the current opacity.
        animate().cancel();
        // Fades in to alpha over 800 ms with no delay. For example, a page with 0 notes and no
        // bookmark fades in to 0.5, and the end listener then starts the fade-out.
        animate().alpha(alpha).setStartDelay(0).setDuration(800)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the fade-in ends, waits 1500 ms and then fades to fully transparent
                        // over 1000 ms, so the buttons are visible only briefly after each flash.
                        animate().alpha(0.0f).setStartDelay(1500).setDuration(1000);
                        // Clearing the listener before the fade-out starts keeps the fade-out's
                        // own end from calling this callback again and chaining another fade.
                        animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
    }

    @Override
    public void addListener(ButtonListener listener) {
        // Null and already-registered listeners are ignored, so each listener receives each event
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void setBookmarked(boolean bookmarked) {
        bookmarkCheckBox.setChecked(bookmarked);

        // A bookmark on its own is enough to keep the resting opacity at 1, so the opacity is
        // recomputed after every change.
        updateAlpha();
    }

    @Override
    public void applyTheme(UserInterfaceService.Theme theme) {
        // A fresh drawable is fetched on each call and tinted below, then installed as the
        // checkbox button, so the new tint replaces the previous one.
        Drawable bookmarkDrawable = ViewUtils.getDrawable(getContext(),
                ResourceIds.BOOKMARK_CHECK_BUTTON);

        //
        // Get theme and filters
        //

        this.theme = theme;
        // The primary colour tints the button backgrounds through normalFilter, and the text
        // colour tints the icons and count through invertedFilter. SRC_ATOP keeps each drawable's
        // shape and replaces its colours.
        int buttonColor = theme.getPrimaryColor();
        int buttonTextColor = theme.getTextColor();
        PorterDuffColorFilter normalFilter = new PorterDuffColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter invertedFilter = new PorterDuffColorFilter(buttonTextColor, PorterDuff.Mode.SRC_ATOP);

        //
        // Set all colors
        //

        if (noteButton != null) {
            // Only noteButton is checked for null, so this block relies on the other child views
            // having been found in the same onFinishInflate pass.
            noteButton.getBackground().setColorFilter(normalFilter);
            highlightButton.getBackground().setColorFilter(normalFilter);
            bookmarkCheckBox.getBackground().setColorFilter(normalFilter);

            // Define text color
            notesCountText.setTextColor(buttonTextColor);

            // Define image color
            noteButton.setColorFilter(invertedFilter);
            highlightButton.setColorFilter(invertedFilter);

            bookmarkDrawable.setColorFilter(invertedFilter);
            bookmarkCheckBox.setButtonDrawable(bookmarkDrawable);

            // Define on touch listeners
            int buttonHighlightColor = theme.getAccentColor();
            // The accent colour forms the second filter passed to every touch listener below, next
            // to the normal filter.
            PorterDuffColorFilter invertedHighlightFilter = new PorterDuffColorFilter(
                    buttonHighlightColor, PorterDuff.Mode.SRC_ATOP);
            highlightButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(normalFilter,
                    invertedHighlightFilter));
            noteButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(normalFilter,
                    invertedHighlightFilter));
            bookmarkCheckBox.setOnTouchListener(ButtonUtils.getFilterTouchListener(normalFilter,
                    invertedHighlightFilter));
        }

    }

    /**
     * Package-private fan-out helpers; each calls one ButtonListener method on every registered
     * listener, in the order they were added.
     */
    void notifyNoteClicked() {
        for (ButtonListener listener : listeners) {
            listener.onNoteClick();
        }
    }

    void notifyConfigurationChanged() {
        for (ButtonListener listener : listeners) {
            listener.onConfigurationChanged();
        }
    }

    void notifyHighlightClicked() {
        for (ButtonListener listener : listeners) {
            listener.onHighlightClick();
        }
    }

    void notifyBookmarkClicked() {
        for (ButtonListener listener : listeners) {
            listener.onBookmarkClick();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Listeners are told only after the framework has handled the new configuration.
        notifyConfigurationChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children, which is why they happen here rather than in
        // the constructor.
        noteButton = (ImageView) findViewById(ViewIds.NOTE_BUTTON);
        highlightButton = (ImageView) findViewById(ViewIds.HIGHLIGHT_BUTTON);
        notesContainer = findViewById(ViewIds.NOTES_CONTAINER);
        bookmarkCheckBox = (CheckBox) findViewById(ViewIds.BOOKMARK_CHECKBOX);
        bookmarkCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set the alpha to its max
                float prevAlpha = alpha;
                // Setting alpha to 1 makes this flash reach full opacity even when the resting
                // value is 0.5. flashButtons reads alpha while building the animation, so
                // restoring it right afterwards leaves the next ordinary flash at the resting
                // value.
                alpha = 1; // Change the value of the alpha, just to flash the
                // button
                flashButtons();
                alpha = prevAlpha; // put back the alpha to its right value.

                // Listeners are notified after the flash has started.
                notifyBookmarkClicked();
            }

        });
        notesCountText = (TextView) findViewById(ViewIds.NOTES_COUNT_TEXT);

        highlightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Set the alpha to its max
                float prevAlpha = alpha;
                // Same full-opacity flash as the bookmark click, followed by the highlight
                // notification.
                alpha = 1; // Change the value of the alpha, just to flash the
                // button
                flashButtons();
                alpha = prevAlpha; // put back the true value of the alpha.

                notifyHighlightClicked();
            }

        });

        noteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set the alpha to its max
                float prevAlpha = alpha;
                // Same full-opacity flash as the other buttons, followed by the note notification.
                alpha = 1; // Change the value of the alpha, just to flash the
                // button
                flashButtons();
                alpha = prevAlpha; // put back the true value of the alpha.
                notifyNoteClicked();
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the strip itself triggers a flash; the event is still handled by
        // LinearLayout as usual.
        flashButtons();
        return super.onTouchEvent(event);
    }

    @Override
    public void setNumberOfNotes(int nb) {
        numberOfNotes = nb;
        // A count of 0 hides the whole badge container with GONE so it takes no space; otherwise
        // the badge shows the number, for example 3 becomes "3".
        if (nb == 0) {
            notesContainer.setVisibility(View.GONE);
        } else {
            notesContainer.setVisibility(View.VISIBLE);
            notesCountText.setText(Integer.toString(nb));
        }

        // Recomputed after every count change; it matters for the next flash, not the current
        // opacity.
        updateAlpha();
    }

    @Override
    public void hide() {
        // GONE removes the strip from layout entirely instead of leaving empty space.
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void removeListener(ButtonListener listener) {
        // Null is ignored, and removing a listener that was never added leaves the list unchanged.
        if (listener != null) {
            listeners.remove(listener);
        }
    }

}
