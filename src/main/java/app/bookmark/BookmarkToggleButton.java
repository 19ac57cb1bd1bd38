/*
 * A ToggleButton that implements the bookmark button contract. Its checked state mirrors whether
 * the page is bookmarked, and every click is passed on to the registered tap listeners. flash
 * fades the button to a resting opacity, then later fades it back to fully transparent. The
 * resting opacity is recomputed on each setBookmarked call, so flash uses whatever state was set
 * last.
 */
package app.bookmark;

import android.animation.Animator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import java.util.concurrent.CopyOnWriteArrayList;

public class BookmarkToggleButton extends ToggleButton implements BookmarkButton
{

    /**
     * Copy-on-write lets a listener add listeners during notification without a
     * ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<BookmarkButton.TapListener> listeners = new CopyOnWriteArrayList<BookmarkButton.TapListener>();
    public float restingAlpha = 1;

    public BookmarkToggleButton(Context context)
    {
        super(context);
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // CompoundButton flips its checked state inside performClick before this click
                // listener runs.
                notifyTapListeners();
            }
        });
    }

    // an unchecked button is shown half transparent
    private void updateRestingAlpha()
    {
        restingAlpha = 1;
        if (!isChecked())
        {
            restingAlpha = 0.5f;
        }
    }

    // fades the button in, then fades it out again after a delay
    @Override
    public void flash()
    {
        // Cancelling first stops a fade-out left over from an earlier flash, so a new flash starts
        // from the current alpha.
        animate().cancel();
        animate().alpha(restingAlpha).setStartDelay(0).setDuration(800).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // The fade-out to 0 starts 1500 ms after the 800 ms fade-in ends and lasts 1000
                // ms. Clearing the listener keeps the end of the fade-out from scheduling yet
                // another one.
                animate().alpha(0.0f).setStartDelay(1500).setDuration(1000);
                animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });
    }

    @Override
    public void setBookmarked(boolean bookmarked)
    {
        this.setChecked(bookmarked);
        // Runs after setChecked so the opacity follows the new state: bookmarked rests at 1,
        // unbookmarked at 0.5.
        updateRestingAlpha();
    }

    protected void notifyTapListeners()
    {
        for (BookmarkButton.TapListener listener : listeners)
        {
            listener.onTap();
        }
    }

    @Override
    public void addTapListener(BookmarkButton.TapListener listener)
    {
        if (listener != null)
        {
            listeners.add(listener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Leaves touch handling entirely to ToggleButton.
        return super.onTouchEvent(event);
    }
}
