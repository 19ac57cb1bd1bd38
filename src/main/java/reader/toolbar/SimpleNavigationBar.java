/*
 * Builds a horizontal reader toolbar of ImageView buttons and forwards their clicks to
 * INavigationBarListener. The constructor picks a compact or wide build from isLargeScreen. Both
 * builds create the back, forward, previous, next and menu buttons, and they place previous and
 * next in a centred group between the forward button on the left and the back button on the right.
 * The back and forward buttons have no enabled state here: onClick always acts on them, and the
 * reversed flag only swaps which handler each one runs. Listener calls are skipped until a
 * listener is set.
 */
package reader.toolbar;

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

@Deprecated
public class SimpleNavigationBar extends RemoveableLinearLayout implements View.OnClickListener {
	private ImageView previousButton;
	private ImageView backButton;
	private ImageView forwardButton;
	private ImageView nextButton;
	private ImageView menuButton;
	
	/**
	 * Null until setNavigationBarListener is called; each click handler checks it and drops the
	 * event while it is null.
	 */
	private INavigationBarListener listener;
	/**
	 * When true, onClick swaps the handlers of the back and forward buttons.
	 */
	private boolean reversed;

	 
	
	/**
	 * Delegates with reversed set to false.
	 */
	public SimpleNavigationBar(Context context) {
		this(context, false);
	}
	
	public SimpleNavigationBar(Context context, boolean reversed) {
		super(context);
		
		this.reversed = reversed;
		// isLargeScreen casts the context to Activity, so a non-Activity context throws
		// ClassCastException here; both display sides must exceed 550 pixels to get the wide
		// build.
		if (!isLargeScreen()) {
			buildCompactLayout();
		} else {
			buildWideLayout();
		}
	}
	 
	/**
	 * Compact build: the bar background goes on the whole bar, children sit at the bottom, and the
	 * back and forward buttons are drawn as image resources with FIT_CENTER.
	 */
	public void buildCompactLayout() {
		setOrientation(LinearLayout.HORIZONTAL); 

		setGravity(Gravity.BOTTOM);

		setBackgroundResource(ResourceIds.BAR_BACKGROUND);


		backButton = new ImageView (getContext());
		backButton.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backButton.setImageResource(ResourceIds.BACK_ICON);
		backButton.setOnClickListener(this);
		
		forwardButton = new ImageView (getContext());
		forwardButton.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		forwardButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		forwardButton.setImageResource(ResourceIds.FORWARD_ICON);
		forwardButton.setOnClickListener(this);
        


        /*
         * Les boutons Precedent et Suivant sont cotés à cotés
         */
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        
        int paddingY = Pixels.toPixels(2);
        int paddingX = Pixels.toPixels(2);

        
		previousButton = new ImageView (getContext());
		// Previous, next and menu share this one params object, so changing it for one button
		// changes it for all three.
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
		menuButton.setImageResource(ResourceIds.MENU_ICON);
		menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		menuButton.setOnClickListener(this);
		
		
		
		
		
		LinearLayout menuLayout = new LinearLayout(getContext());
		menuLayout.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		menuLayout.setGravity(Gravity.BOTTOM);

		menuLayout.addView(forwardButton);



		// Centre group holding previous then next, with a top margin of Pixels.toPixels(8).
		LinearLayout leftLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        leftParams.topMargin = Pixels.toPixels(8);
		leftLayout.setLayoutParams(leftParams);
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftLayout.setGravity(Gravity.CENTER);



        leftLayout.addView(previousButton);
        leftLayout.addView(nextButton);

		LinearLayout centeredLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams centeredParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1 gives the centre container the width left by the two wrap-content side
        // containers, which keeps the back button at the right edge.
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
	 * Wide build: same nesting as the compact build, but the back and forward buttons use
	 * background resources and no scale type, and only the centre group carries the bar
	 * background.
	 */
	public void buildWideLayout() {
		setOrientation(LinearLayout.HORIZONTAL); 
		
		setGravity(Gravity.BOTTOM);
		
		backButton = new ImageView (getContext());
		backButton.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		backButton.setBackgroundResource(ResourceIds.BACK_BACKGROUND);
		backButton.setOnClickListener(this);

		forwardButton = new ImageView (getContext());
		forwardButton.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		forwardButton.setBackgroundResource(ResourceIds.FORWARD_BACKGROUND);
		forwardButton.setOnClickListener(this);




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
        menuButton.setImageResource(ResourceIds.MENU_ICON);
        menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        menuButton.setOnClickListener(this);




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
        // Unlike the compact build, the bar background is set here on the centre group only.
        leftLayout.setBackgroundResource(ResourceIds.BAR_BACKGROUND);



        leftLayout.addView(previousButton);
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
	 * True only when both the height and the width of the default display exceed 550 pixels; for
	 * example 600x1024 is large, 480x800 is not.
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
	 * The previous button is reported to the listener as onSeekChanged(this).
	 */
	public void onPreviousClicked() {
		if (listener != null) {
			listener.onSeekChanged(this);
		}
	}
	
	/**
	 * The menu button is reported to the listener as onHide().
	 */
	public void onMenuClicked() {
		if (listener != null) {
			listener.onHide();
		}
	}
	
	/**
	 * Sends onPageSelected(this); reached from the back button when not reversed and from the
	 * forward button when reversed.
	 */
	public void onBackClicked() {
		if(listener != null) {
			listener.onPageSelected(this);
		}
	}

	/**
	 * Sends onBookmarkChanged(this); reached from the forward button when not reversed and from
	 * the back button when reversed.
	 */
	public void onForwardClicked() {
		if(listener != null) {
			listener.onBookmarkChanged(this);
		}
	}
	
	/**
	 * The next button is reported to the listener as onItemChanged(this).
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
			// Example: with reversed false a back click sends onPageSelected; with reversed true
			// the same click sends onBookmarkChanged.
			if (reversed) {
				onForwardClicked();
			} else {
				onBackClicked();
			}
		}
		
		else if (view == forwardButton) {
			if (reversed) {
				onBackClicked();
			} else {
				onForwardClicked();
			}
		}
		else if (view == menuButton) {
			onMenuClicked();
		}
		else if (view == nextButton) {
			onNextClicked();
		}
	}
	
	
	/**
	 * Replaces any earlier listener; passing null silences every click callback.
	 */
	public void setNavigationBarListener(INavigationBarListener listener) {
		this.listener = listener;
	}
	
	
}
