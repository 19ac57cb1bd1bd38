/*
 * Builds a horizontal reader toolbar of ImageView buttons and turns their clicks into
 * INavigationBarListener calls. The constructor picks a compact or wide build from isLargeScreen.
 * Each build creates every button, sets starting states through setBackState, setMenuEnabled and
 * setReflowVisible, then nests the buttons in three LinearLayouts. The back and forward buttons
 * carry an enabled or disabled tag that onClick reads to pick an action, and the reversed flag
 * swaps which action each of them fires. Every listener call is skipped while no listener is set.
 */
package reader.toolbar;

import view.utils.Pixels;
import view.utils.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import app.reader.stats.ResourceIds;

@Deprecated
public class ExtendedNavigationBar extends RemoveableLinearLayout implements View.OnClickListener {
    /**
     * Filled in by whichever build method the constructor runs; inside each build the state
     * setters are called only after the button they touch has been created, since they dereference
     * it.
     */
    private ImageView previousButton;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView nextButton;
    private ImageView menuButton;
    private ImageView zoomButton;
    private ImageView reflowButton;

    /**
     * Tag values for the back and forward buttons. onClick compares tags with ==, which matches
     * only because setTag is given these same String objects; an equal string made elsewhere would
     * take the disabled path.
     */
    private static String disabledTag = "ButtonDisable";
    private static String enabledTag = "ButtonEnable";

    /**
     * When true, onClick swaps the handlers run by the back and forward buttons.
     */
    private boolean reversed;

    /**
     * Null until setNavigationBarListener is called; every click handler checks it and drops the
     * event while it is null.
     */
    private INavigationBarListener listener;


    /**
     * Delegates with reversed set to false.
     */
    public ExtendedNavigationBar(Context context) {
        this(context, false);
    }

    public ExtendedNavigationBar(Context context, boolean reversed) {
        super(context);

        this.reversed = reversed;
        // isLargeScreen casts the context to Activity, so the context passed in must be an
        // Activity or construction throws ClassCastException. Example: an 800x480 display fails
        // the 550 test on its height and gets the compact build.
        if (!isLargeScreen()) {
            buildCompactLayout();
        } else {
            buildWideLayout();
        }
    }

    /**
     * The reflow button is reported to the listener as onMenuShown().
     */
    private void onReflowClicked() {
        if(listener != null) {
            listener.onMenuShown();
        }
    }

    /**
     * Compact build: the bar background goes on the whole bar, and because isLargeScreen is false
     * here, setBackState and setMenuEnabled give the back and forward buttons image resources.
     */
    public void buildCompactLayout() {
        setOrientation(LinearLayout.HORIZONTAL);

        setGravity(Gravity.CENTER);
        setBackgroundResource(ResourceIds.BAR_BACKGROUND);

        backButton = new ImageView (getContext());
        backButton.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        backButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        backButton.setOnClickListener(this);

        // Must follow the creation of backButton, since setBackState writes its tag and drawable;
        // true puts a back click on the enabled path in onClick.
        setBackState(true);

        forwardButton = new ImageView (getContext());
        forwardButton.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        forwardButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        forwardButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        forwardButton.setOnClickListener(this);

        // Sets forwardButton's tag to enabled and gives it its forward drawable; it must come
        // after forwardButton is created.
        setMenuEnabled(true);
        
        /*
         * Les boutons Precedent et Suivant sont cotés à cotés
         */
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        
        // The five centre buttons all get Pixels.toPixels(2) as padding on every side.
        int paddingY = Pixels.toPixels(2);
        int paddingX = Pixels.toPixels(2);

        previousButton = new ImageView (getContext());
        // This one params object is shared by the five centre buttons, so changing it for one
        // button changes it for all five.
        previousButton.setLayoutParams(params);
        previousButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        previousButton.setImageResource(ResourceIds.PREVIOUS_ICON);
        previousButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previousButton.setOnClickListener(this);

        nextButton = new ImageView (getContext());
        nextButton.setLayoutParams(params);
        nextButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        nextButton.setImageResource(ResourceIds.NEXT_ICON);
        nextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nextButton.setOnClickListener(this);

        menuButton = new ImageView (getContext());
        menuButton.setLayoutParams(params);
        menuButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        menuButton.setImageResource(ResourceIds.EXTENDED_MENU_ICON);
        menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        menuButton.setOnClickListener(this);

        zoomButton = new ImageView (getContext());
        zoomButton.setLayoutParams(params);
        zoomButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        zoomButton.setImageResource(ResourceIds.ZOOM_ICON);
        zoomButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomButton.setOnClickListener(this);

        reflowButton = new ImageView (getContext());
        reflowButton.setLayoutParams(params);
        reflowButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        reflowButton.setImageResource(ResourceIds.REFLOW_ICON);
        reflowButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        reflowButton.setOnClickListener(this);

        // Hides and disables the reflow button right after it is created; the argument affects
        // only the log line.
        setReflowVisible(false);
        
        // Left container holding only the forward button, aligned to the bottom.
        LinearLayout menuLayout = new LinearLayout(getContext());
        menuLayout.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        menuLayout.setGravity(Gravity.BOTTOM);

        menuLayout.addView(forwardButton);

        // Centre group in the order previous, reflow, zoom, menu, next, with a top margin of
        // Pixels.toPixels(8).
        LinearLayout leftLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        leftParams.topMargin = Pixels.toPixels(8);
        leftLayout.setLayoutParams(leftParams);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER);

        leftLayout.addView(previousButton);
        leftLayout.addView(reflowButton);
        leftLayout.addView(zoomButton);
        leftLayout.addView(menuButton);
        leftLayout.addView(nextButton);
        
        LinearLayout centeredLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams centeredParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1 gives the centre container all the width left after the two wrap-content side
        // containers, which keeps the back button at the right edge and the group centred between
        // them.
        centeredParams.weight = 1;
        centeredLayout.setLayoutParams(centeredParams);
        centeredLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        centeredLayout.addView(leftLayout);
        
        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);
        rightLayout.addView(backButton);
        
        // The order of addView sets the left-to-right order: forward button, centre group, back
        // button.
        addView(menuLayout);
        addView(centeredLayout);
        addView(rightLayout);
    }

    /**
     * Wide build: same buttons and nesting as the compact build, but only the centre group gets
     * the bar background, and the back and forward buttons are drawn through background resources
     * because isLargeScreen is true here; they get no scale type.
     */
    public void buildWideLayout() {
        setOrientation(LinearLayout.HORIZONTAL); 

        setGravity(Gravity.CENTER);

        backButton = new ImageView (getContext());
        backButton.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));

        backButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        backButton.setOnClickListener(this);

        // Called after backButton exists; on a large screen it sets the enabled background instead
        // of an icon.
        setBackState(true);

        forwardButton = new ImageView(getContext());
        forwardButton.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));

        forwardButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        forwardButton.setOnClickListener(this);

        // On a large screen this sets forwardButton's background resource and its enabled tag.
        setMenuEnabled(true);

        /*
         * Les boutons Precedent et Suivant sont cotés à cotés
         */
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

        int paddingY = Pixels.toPixels(2);
        int paddingX = Pixels.toPixels(2);

        previousButton = new ImageView (getContext());
        previousButton.setLayoutParams(params);
        previousButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        previousButton.setImageResource(ResourceIds.PREVIOUS_ICON);
        previousButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previousButton.setOnClickListener(this);

        nextButton = new ImageView (getContext());
        nextButton.setLayoutParams(params);
        nextButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        nextButton.setImageResource(ResourceIds.NEXT_ICON);
        nextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nextButton.setOnClickListener(this);

        menuButton = new ImageView (getContext());
        menuButton.setLayoutParams(params);
        menuButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        menuButton.setImageResource(ResourceIds.EXTENDED_MENU_ICON);
        menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        menuButton.setOnClickListener(this);

        zoomButton = new ImageView (getContext());
        zoomButton.setLayoutParams(params);
        zoomButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        zoomButton.setImageResource(ResourceIds.ZOOM_ICON);
        zoomButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoomButton.setOnClickListener(this);

        reflowButton = new ImageView (getContext());
        reflowButton.setLayoutParams(params);
        reflowButton.setPadding(paddingX, paddingY, paddingX, paddingY);
        reflowButton.setImageResource(ResourceIds.REFLOW_ICON);
        reflowButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        reflowButton.setOnClickListener(this);

        setReflowVisible(false);
        
        LinearLayout menuLayout = new LinearLayout(getContext());
        menuLayout.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        menuLayout.setGravity(Gravity.BOTTOM);

        menuLayout.addView(forwardButton);

        LinearLayout leftLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        leftParams.topMargin = Pixels.toPixels(8);
        leftLayout.setLayoutParams(leftParams);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER);
        // Only the centre group carries the bar background in this build, whereas the compact
        // build puts it on the whole bar.
        leftLayout.setBackgroundResource(ResourceIds.BAR_BACKGROUND);

        leftLayout.addView(previousButton);
        leftLayout.addView(reflowButton);
        leftLayout.addView(zoomButton);
        leftLayout.addView(menuButton);
        leftLayout.addView(nextButton);

        LinearLayout centeredLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams centeredParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        centeredParams.weight = 1;
        centeredLayout.setLayoutParams(centeredParams);
        centeredLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        centeredLayout.addView(leftLayout);

        LinearLayout rightLayout = new LinearLayout(getContext());
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
        rightLayout.setGravity(Gravity.BOTTOM);

        rightLayout.addView(backButton);

        addView(menuLayout);
        addView(centeredLayout);
        addView(rightLayout);
    }

    /**
     * Enabled: the button can fire onClick again and its background goes through
     * ViewUtils.applyBackground with null. Disabled: the view stops delivering clicks and shows
     * DISABLED_BACKGROUND.
     */
    public void setZoomEnabled(boolean zoomEnable) {
        if(zoomEnable) {
            zoomButton.setEnabled(true);
            ViewUtils.applyBackground(zoomButton, null);
        }
        else {
            zoomButton.setEnabled(false);
            zoomButton.setBackgroundResource(ResourceIds.DISABLED_BACKGROUND);
        }
    }

    /**
     * The tag written here decides what onClick does with the back button. The drawable goes to
     * the image on a small screen and to the background on a large one, matching how each build
     * draws the button.
     */
    public void setBackState(boolean backButtonEnable) {
        if(backButtonEnable) {
            backButton.setTag(enabledTag);
            if (!isLargeScreen()) {
                backButton.setImageResource(ResourceIds.BACK_ICON);
            } else {
                backButton.setBackgroundResource(ResourceIds.BACK_BACKGROUND);
            }
        }
        else {
            backButton.setTag(disabledTag);
            if (!isLargeScreen()) {
                backButton.setImageResource(ResourceIds.BACK_DISABLED_ICON);
            } else {
                backButton.setBackgroundResource(ResourceIds.BACK_DISABLED_BACKGROUND);
            }
        }
    }

    /**
     * Acts on forwardButton, not menuButton: it sets the tag that onClick reads and the matching
     * icon or background, chosen by isLargeScreen as in setBackState.
     */
    public void setMenuEnabled(boolean menuButtonEnabled) {
        if(menuButtonEnabled) {
            forwardButton.setTag(enabledTag);

            if (!isLargeScreen()) {
                forwardButton.setImageResource(ResourceIds.FORWARD_ICON);
            } else {
                forwardButton.setBackgroundResource(ResourceIds.FORWARD_BACKGROUND);
            }
        }
        else {
            forwardButton.setTag(disabledTag);
            if (!isLargeScreen()) {
                forwardButton.setImageResource(ResourceIds.FORWARD_DISABLED_ICON);
            } else {
                forwardButton.setBackgroundResource(ResourceIds.FORWARD_DISABLED_BACKGROUND);
            }
        }

    }

    /**
     * The argument is only logged. The button is always disabled, set to GONE and given the
     * disabled background.
     */
    public void setReflowVisible(boolean show) {
        if(Debug.LOGENABLED) {
            Log.d("reflow btn", "enable: " + show);
        }
        reflowButton.setEnabled(false);
        reflowButton.setVisibility(View.GONE);
        reflowButton.setBackgroundResource(ResourceIds.DISABLED_BACKGROUND);
    }

    /**
     * Acts on menuButton: enabled lets it fire onClick, with its background passed through
     * ViewUtils.applyBackground(null); disabled stops its clicks and shows DISABLED_BACKGROUND.
     */
    public void setForwardEnabled(boolean forwardButtonEnable) {
        if(forwardButtonEnable) {
            menuButton.setEnabled(true);
            ViewUtils.applyBackground(menuButton, null);
        }
        else {
            menuButton.setEnabled(false);
            menuButton.setBackgroundResource(ResourceIds.DISABLED_BACKGROUND);
        }
    }

    /**
     * Large means both sides of the default display exceed 550 pixels. Example: 1280x800 gives
     * true; 1024x540 gives false because 540 is not above 550. setBackState and setMenuEnabled
     * call this again each time they run.
     */
    public boolean isLargeScreen() {
        DisplayMetrics dMetrics = new DisplayMetrics();
        ((Activity) (getContext())).getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        if (dMetrics.heightPixels > 550 && dMetrics.widthPixels > 550) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * The zoom button is reported to the listener as onBackClicked().
     */
    public void onZoomClicked() {
        if(listener != null) {
            listener.onBackClicked();
        }
    }

    /**
     * The previous button is reported as onSeekChanged, with this bar as the argument.
     */
    public void onPreviousClicked() {
        if (listener != null) {
            listener.onSeekChanged(this);
        }
    }

    /**
     * Sends onPageSelected(this); onClick reaches it from an enabled back button when not
     * reversed, or from an enabled forward button when reversed.
     */
    public void onForwardClicked() {
        if(listener != null) {
            listener.onPageSelected(this);
        }
    }

    /**
     * Sends onBookmarkChanged(this); reached from an enabled forward button when not reversed, or
     * from an enabled back button when reversed.
     */
    public void onBackClicked() {
        if(listener != null) {
            listener.onBookmarkChanged(this);
        }
    }

    /**
     * The menu button is reported to the listener as onForwardClicked().
     */
    public void onMenuClicked() {
        if(listener != null) {
            listener.onForwardClicked();
        }
    }

    /**
     * Sends onItemChanged(this); reached from the next button and from a back or forward button
     * whose tag is the disabled one.
     */
    public void onNextClicked() {
        if(listener != null) {
            listener.onItemChanged(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped while isBeingAnimated() reports true.
        if (isBeingAnimated()) {
            return;
        }
        
        if (view == previousButton) {
            onPreviousClicked();
        }
        else if (view == backButton) {
            // Example: with reversed false and the enabled tag, a back click runs onForwardClicked
            // and sends onPageSelected; with reversed true it runs onBackClicked and sends
            // onBookmarkChanged.
            if (     view.getTag()==enabledTag       ) {
            	if (reversed) {
            		onBackClicked();
            	} else {
            	    onForwardClicked();
            	}
            } else {
                onNextClicked(); // disabled button falls back to the next action
            }
        }
        else if (view == forwardButton) {

            // Mirror of the back branch: with reversed false an enabled forward click runs
            // onBackClicked, and with reversed true it runs onForwardClicked.
            if (     view.getTag()==enabledTag     ) {
            	if (reversed) {
            		onForwardClicked();
            	} else {
            		onBackClicked();
            	}
            } else {
                onNextClicked(); // disabled button falls back to the next action
            }
        }
        else if (view == zoomButton) {
            onZoomClicked();
        }
        else if (view == menuButton) {
            onMenuClicked();
        }

        else if (view == nextButton) {
            onNextClicked();
        }
        else if (view == reflowButton) {
            onReflowClicked();
        }
    }

    /**
     * Replaces any earlier listener; passing null silences every click callback.
     */
    public void setNavigationBarListener(INavigationBarListener listener) {
        this.listener = listener;
    }

}
