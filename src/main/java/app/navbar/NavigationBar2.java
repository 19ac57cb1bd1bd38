/*
 * Builds a horizontal four-button navigation bar and routes taps to an INavigationBarListener. The
 * constructor picks one of two layouts by screen size. Both place the third button at the left,
 * the first and fourth in a weighted center group, and the second at the right; they differ only
 * in where backgrounds go. onClick maps each button to a notify method, swapping the side buttons'
 * actions when reversed, and drops taps while the bar is animating.
 */
package app.navbar;

import view.utils.Pixels;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import app.reader.stats.ResourceIds;

public class NavigationBar2 extends RemoveableLinearLayout implements View.OnClickListener {
    /**
     * Stays null until setBarListener is called; every notify method checks it, so taps before
     * then are dropped.
     */
    private INavigationBarListener listener = null;

    private ImageView firstButton;

    private ImageView secondButton;

    private ImageView thirdButton;

    private ImageView fourthButton;
    /**
     * Set once from the constructor and read only by onClick, to swap the second and third
     * buttons' actions.
     */
    private boolean reversed;

    public NavigationBar2(Context context, boolean inversed) {
        super(context);
        this.reversed = inversed;
        // isLargeScreen casts the context to Activity, so constructing this with any other Context
        // throws a ClassCastException here.
        if (!isLargeScreen()) {
            buildLayout();
        } else {
            buildAltLayout();
        }
    }

    public void buildLayout() {
        // In this layout the bar background covers the whole strip; buildAltLayout puts it only
        // behind the center group.
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.BOTTOM);
        setBackgroundResource(ResourceIds.navBarBackground);

        // Side buttons take the full bar height and wrap their width, with the image scaled to fit
        // and no padding.
        secondButton = new ImageView(getContext());
        secondButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        secondButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        secondButton.setImageResource(ResourceIds.navBarSecondImage);
        secondButton.setOnClickListener(this);

        thirdButton = new ImageView(getContext());
        thirdButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        thirdButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thirdButton.setImageResource(ResourceIds.navBarThirdImage);
        thirdButton.setOnClickListener(this);

        //BUILD CENTER BUTTONS
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The Pixels.toPixels(2) result pads each center button equally on all four sides.
        int paddingY = Pixels.toPixels(2);
        int paddingX = Pixels.toPixels(2);

        firstButton = new ImageView(getContext());
        // The first and fourth buttons share one LayoutParams object, so changing it changes both.
        firstButton.setLayoutParams(buttonParams);
        firstButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        firstButton.setImageResource(ResourceIds.navBarFirstImage);
        firstButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        firstButton.setOnClickListener(this);

        fourthButton = new ImageView(getContext());
        fourthButton.setLayoutParams(buttonParams);
        fourthButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        fourthButton.setImageResource(ResourceIds.navBarFourthImage);
        fourthButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fourthButton.setOnClickListener(this);

        // The third button sits in its own full-height wrapper on the left edge of the bar.
        LinearLayout reversedPreviousIssue = new LinearLayout(getContext());
        reversedPreviousIssue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        reversedPreviousIssue.setGravity(Gravity.CENTER_VERTICAL | Gravity.BOTTOM);
        reversedPreviousIssue.addView(thirdButton);

        // BUILD CENTER LAYOUT
        LinearLayout centerLayout = new LinearLayout(getContext());
        centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        centerLayout.setOrientation(HORIZONTAL);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        centerLayout.addView(firstButton);
        // The center group holds the first button, then the fourth, from left to right.
        centerLayout.addView(fourthButton);

        LinearLayout centerLayoutContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 gives this container all the width left over by the two side wrappers, so the
        // center group sits between them.
        ll.weight = 1;
        centerLayoutContainer.setLayoutParams(ll);
        centerLayoutContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        centerLayoutContainer.addView(centerLayout);

        LinearLayout reversedNextIssue = new LinearLayout(getContext());
        reversedNextIssue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        reversedNextIssue.setGravity(Gravity.CENTER_VERTICAL | Gravity.BOTTOM);
        reversedNextIssue.addView(secondButton);

        // The order of addView sets left-to-right order: third-button wrapper, weighted center,
        // second-button wrapper.
        addView(reversedPreviousIssue);
        addView(centerLayoutContainer);
        addView(reversedNextIssue);
    }

    /**
     * Differs from buildLayout in two ways. The side buttons get background resources instead of
     * images and no scale type. The bar background goes on the center group only, leaving the bar
     * itself without one.
     */
    public void buildAltLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.BOTTOM);

        secondButton = new ImageView(getContext());
        secondButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        secondButton.setBackgroundResource(ResourceIds.navBarSecondBackground);
        secondButton.setOnClickListener(this);

        thirdButton = new ImageView(getContext());
        thirdButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        thirdButton.setBackgroundResource(ResourceIds.navBarThirdBackground);
        thirdButton.setOnClickListener(this);

        //BUILD CENTER BUTTONS
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int paddingY = Pixels.toPixels(2);
        int paddingX = Pixels.toPixels(2);

        firstButton = new ImageView(getContext());
        firstButton.setLayoutParams(buttonParams);
        firstButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        firstButton.setImageResource(ResourceIds.navBarFirstImage);
        firstButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        firstButton.setOnClickListener(this);

        fourthButton = new ImageView(getContext());
        fourthButton.setLayoutParams(buttonParams);
        fourthButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        fourthButton.setImageResource(ResourceIds.navBarFourthImage);
        fourthButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fourthButton.setOnClickListener(this);

        LinearLayout reversedPreviousIssue = new LinearLayout(getContext());
        reversedPreviousIssue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        reversedPreviousIssue.setGravity(Gravity.CENTER_VERTICAL | Gravity.BOTTOM);
        reversedPreviousIssue.addView(thirdButton);

        // BUILD CENTER LAYOUT
        LinearLayout centerLayout = new LinearLayout(getContext());
        centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        centerLayout.setOrientation(HORIZONTAL);
        centerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        centerLayout.setBackgroundResource(ResourceIds.navBarBackground);
        centerLayout.addView(firstButton);
        centerLayout.addView(fourthButton);

        LinearLayout centerLayoutContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.weight = 1;
        centerLayoutContainer.setLayoutParams(ll);
        centerLayoutContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        centerLayoutContainer.addView(centerLayout);

        LinearLayout reversedNextIssue = new LinearLayout(getContext());
        reversedNextIssue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        reversedNextIssue.setGravity(Gravity.CENTER_VERTICAL | Gravity.BOTTOM);
        reversedNextIssue.addView(secondButton);

        addView(reversedPreviousIssue);
        addView(centerLayoutContainer);
        addView(reversedNextIssue);
    }

    /**
     * Reads the window's display metrics and calls the screen large only when both height and
     * width exceed 550 pixels. For example, 1080x1920 is large, but 480x800 is not because its
     * width is 550 or less.
     */
    public boolean isLargeScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (dm.heightPixels > 550) && (dm.widthPixels > 550);
    }

    /**
     * Each notify method forwards to one listener callback and does nothing without a listener.
     * First maps to onSeekChanged, second to onPageSelected, third to onBookmarkChanged and fourth
     * to onItemChanged.
     */
    public void notifyFirstClicked() {
        if (listener != null) {
            listener.onSeekChanged(this);
        }
    }
    public void notifySecondClicked() {
        if (listener != null) {
            listener.onPageSelected(this);
        }
    }
    public void notifyThirdClicked() {
        if (listener != null) {
            listener.onBookmarkChanged(this);
        }
    }
    public void notifyFourthClicked() {
        if (listener != null) {
            listener.onItemChanged(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps while isBeingAnimated returns true are dropped, not queued.
        if (isBeingAnimated()) {
            return;
        }
        // the two side buttons swap their actions when reversed
        if (v == firstButton) {
            notifyFirstClicked();
        } else if (v == secondButton) {
            // When reversed, the right-hand second button fires the bookmark callback and the
            // left-hand third button fires page selection. The center buttons never swap.
            if (reversed) {
                notifyThirdClicked();
            } else {
                notifySecondClicked();
            }
        } else if (v == thirdButton) {
            if (reversed) {
                notifySecondClicked();
            } else {
                notifyThirdClicked();
            }
        } else if (v == fourthButton) {
            notifyFourthClicked();
        }
    }

    /**
     * Replaces any earlier listener; passing null turns all callbacks off.
     */
    public void setBarListener(INavigationBarListener listener) {
        this.listener = listener;
    }
}
