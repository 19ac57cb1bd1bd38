/*
 * Builds a floating two-icon button over the reader view, hidden until setButtonVisible(true). A
 * click expands it when the primary icon is showing and collapses it otherwise. Expanding shows
 * the reader UI, hides the annotation banner, slides the button down by the menu bar height and
 * swaps to the secondary icon. Collapsing slides it back up and restores the primary icon. The
 * host supplying the bar height and UI visibility is read from the ReflowUiController at
 * construction.
 */
package app.reader.reflow;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.DisplayStateType;

import app.reader.stats.ResourceIds;

public class ReflowToggleButton {
    private ReaderActivity activity;
    private ReaderView parentView;
    /**
     * Taken from uiController.getHost() once; collapse and expand call it for the slide distance
     * and UI visibility.
     */
    private MenuBarHost menuHost;

    /**
     * Both icons fill the same container; exactly one is visible, and whether the primary one is
     * shown decides the click direction.
     */
    private ImageView primaryIcon;
    private ImageView secondaryIcon;
    private FrameLayout iconContainer;
    private TranslateAnimation slideAnimation;
    private ReflowUiController uiController;

    /**
     * Supplies reader UI visibility and the menu bar height used as both slide distance and
     * expanded top margin.
     */
    public interface MenuBarHost {
        void setReaderUIVisibility(boolean isVisible);

        int getMenuBarHeight();
    }


    public ReflowToggleButton(ReaderActivity activity, ReaderView parentView,
                              ReflowUiController uiController) {
        this.activity = activity;
        this.parentView = parentView;
        this.uiController = uiController;
        menuHost = uiController.getHost();

        // The button is built and added to parentView at once, but starts GONE.
        buildMenuButton();
    }


    private void buildMenuButton() {
        /* Icons */
        primaryIcon= new ImageView(activity);
        primaryIcon.setImageResource(ResourceIds.toggleIconPrimary);
        primaryIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        primaryIcon.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));

        secondaryIcon = new ImageView(activity);
        secondaryIcon.setImageResource(ResourceIds.toggleIconSecondary);
        secondaryIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        secondaryIcon.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY));
        // Starts in the collapsed look: primary icon showing and top margin 0.
        secondaryIcon.setVisibility(View.INVISIBLE);

        /* Layout */
        iconContainer = new FrameLayout(activity);
        LayoutParams params =
                new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        // Left margin 20, top 0 is the collapsed position; collapse restores these same margins.
        params.setMargins(20, 0, 0, 0);
        iconContainer.setLayoutParams(params);
        iconContainer.addView(primaryIcon);
        iconContainer.addView(secondaryIcon);

        iconContainer.setOnClickListener(new OnClickListener() {
            /* Click behaviour. */
            @Override
            public void onClick(View v) {
                // isShown is false while any ancestor is hidden, but the container is visible
                // whenever it can be clicked.
                if (primaryIcon.isShown()) {
                    expand(DisplayStateType.REMOVED);
                } else {
                    // ADDING makes collapse also hide the reader UI.
                    collapse(DisplayStateType.ADDING);
                }
            }
        });

        // GONE takes no layout space, unlike INVISIBLE, until setButtonVisible(true).
        iconContainer.setVisibility(View.GONE);
        parentView.addView(iconContainer);
    }


    public void setButtonVisible(boolean visible) {
        if (visible) {
            iconContainer.setVisibility(View.VISIBLE);
        } else {
            iconContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Slide the button up by the menu bar height and show the primary icon.
     * Hides the reader UI when the state is ADDING.
     */
    public void collapse(DisplayStateType state) {
        // Only ADDING hides the reader UI; any other state leaves it as it is.
        if (state == DisplayStateType.ADDING) {
            menuHost.setReaderUIVisibility(false);
        }

        if (iconContainer != null) {
            // The translation is only visual; the end listener then moves the real layout.
            // Example: with a bar height of 80, the button slides from top margin 80 up to 0, and
            // the margin is then reset to 0.
            slideAnimation = new TranslateAnimation(0, 0, 0, -(menuHost.getMenuBarHeight()));
            slideAnimation.setDuration(100);
            slideAnimation.setFillEnabled(true);
            iconContainer.startAnimation(slideAnimation);

            // getAnimation returns the animation just started, so the listener is attached to this
            // slide.
            iconContainer.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    LayoutParams params = (LayoutParams) iconContainer.getLayoutParams();
                    params.setMargins(20, 0, 0, 0);
                    iconContainer.setLayoutParams(params);
                    secondaryIcon.setVisibility(View.INVISIBLE);
                    primaryIcon.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
            });
        }
    }



    /**
     * Show the reader UI, slide the button down by the menu bar height and
     * show the secondary icon.
     */
    public void expand(DisplayStateType state) {

        if (iconContainer != null) {
            menuHost.setReaderUIVisibility(true);

            // Expanding always hides the annotation banner through the controller.
            uiController.setAnnotationEnabled(false);
            // Mirrors collapse: slides down from margin 0 by the bar height, then sets the top
            // margin to that height so the button stays there.
            slideAnimation = new TranslateAnimation(0, 0, 0, menuHost.getMenuBarHeight());
            slideAnimation.setDuration(100);
            slideAnimation.setFillEnabled(true);
            iconContainer.startAnimation(slideAnimation);
            iconContainer.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                /* Set new margins when animation finishes. */
                public void onAnimationEnd(Animation animation) {
                    LayoutParams params = (LayoutParams) iconContainer.getLayoutParams();
                    params.setMargins(20, menuHost.getMenuBarHeight(), 0, 0);
                    iconContainer.setLayoutParams(params);
                    primaryIcon.setVisibility(View.INVISIBLE);
                    secondaryIcon.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
            });
        }
    }
}
