/*
 * Builds a horizontal reader navigation bar with a page arrow at each end and a centered group of
 * menu, info, search and bookmark icons, and turns taps on them into calls on an
 * INavigationBarListener. The constructor picks one of two layouts from the screen size, and both
 * create the same six ImageViews with this class as their click listener. The arrow state setters
 * store an enabled or disabled tag on each arrow and choose its drawable with the same screen-size
 * test, so the drawables match the layout that was built. onClick reads those tags and the
 * direction flag fixed at construction to choose a notify method. Notifications are dropped until
 * setBarListener supplies a listener.
 */
package app.navbar;

import view.utils.Pixels;
import view.utils.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import app.reader.stats.ResourceIds;

/**
 * A navigation bar for the reader.
 */
public class NavigationBar3 extends RemoveableLinearLayout implements View.OnClickListener {

	// listener
	private INavigationBarListener listener;

	// data
	private boolean reverseDirection;

	// views
	private ImageView menuButton;
	/**
	 * The arrow fields are assigned by whichever build method runs, and the state setters
	 * dereference them, so the setters only work after a layout has been built.
	 */
	private ImageView leftArrowButton;
	private ImageView rightArrowButton;
	private ImageView bookmarkButton;
	private ImageView searchButton;
	private ImageView infoButton;

	/**
	 * Arrow tags are compared by reference in onClick, which works because setTag stores these
	 * same String objects.
	 */
	private static String tagEnable = "ButtonEnable";
	private static String tagDisable = "ButtonDisable";

	/**
	 * The reverse flag swaps which arrow means next page and which means previous page. The layout
	 * is chosen once here, so a later change of screen size does not rebuild the bar.
	 */
	public NavigationBar3(Context context, boolean reverse) {
		super(context);

		this.reverseDirection = reverse;

		if (!isLargeScreen()) {
			buildCompactLayout();
		} else
			buildWideLayout();
	}

	/**
	 * Every call adds three more containers to this bar, so this is meant to run once, from the
	 * constructor. The whole bar gets the bar background, and each arrow shows its state through
	 * its image.
	 */
	public void buildCompactLayout() {

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		setBackgroundResource(ResourceIds.BAR_BACKGROUND);

		// arrow buttons
		this.leftArrowButton = new ImageView(this.getContext());
		// The arrow fills the bar height and sizes its width to its content, with FIT_CENTER
		// scaling the image inside that box.
		this.leftArrowButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.leftArrowButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The filtering touch listener runs next to the click listener below, and clicks still
		// arrive through onClick.
		this.leftArrowButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		this.leftArrowButton.setOnClickListener(this);
		// This has to run after the ImageView exists, because it sets the tag and image on the
		// field. It starts the arrow enabled.
		setLeftArrowState(true);

		this.rightArrowButton = new ImageView(this.getContext());
		this.rightArrowButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.rightArrowButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.rightArrowButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		this.rightArrowButton.setOnClickListener(this);
		setRightArrowState(true);

		// This one params object is shared by all four center icons, so changing it changes all of
		// them.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The same padding is used on all four sides of each center icon.
		int imH = Pixels.toPixels(2);
		int imW = Pixels.toPixels(2);

		this.menuButton = new ImageView(this.getContext());
		this.menuButton.setLayoutParams(params);
		this.menuButton.setPadding(imW, imH, imW, imH);
		this.menuButton.setImageResource(ResourceIds.MENU_ICON);
		this.menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.menuButton.setOnClickListener(this);

		this.bookmarkButton = new ImageView(this.getContext());
		this.bookmarkButton.setLayoutParams(params);
		this.bookmarkButton.setPadding(imW, imH, imW, imH);
		this.bookmarkButton.setImageResource(ResourceIds.BOOKMARK_ICON);
		this.bookmarkButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.bookmarkButton.setOnClickListener(this);

		this.searchButton = new ImageView(this.getContext());
		this.searchButton.setLayoutParams(params);
		this.searchButton.setPadding(imW, imH, imW, imH);
		this.searchButton.setImageResource(ResourceIds.ic_search);
		this.searchButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.searchButton.setOnClickListener(this);

		this.infoButton = new ImageView(this.getContext());
		this.infoButton.setLayoutParams(params);
		this.infoButton.setPadding(imW, imH, imW, imH);
		this.infoButton.setImageResource(ResourceIds.INFO_ICON);
		this.infoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.infoButton.setOnClickListener(this);

		// left part
		LinearLayout left = new LinearLayout(this.getContext());
		left.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		left.setGravity(Gravity.BOTTOM);
		left.addView(this.rightArrowButton);

		// center buttons
		LinearLayout center = new LinearLayout(this.getContext());
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		center.setLayoutParams(lparams);
		center.setOrientation(LinearLayout.HORIZONTAL);
		center.setGravity(Gravity.CENTER);
		center.addView(this.menuButton);
		center.addView(this.infoButton);
		center.addView(this.searchButton);
		center.addView(this.bookmarkButton);

		// center part, taking the remaining width
		LinearLayout main = new LinearLayout(this.getContext());
		lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the middle container take all width left over after the two wrap-content
		// side containers, which keeps the icon group centered between the arrows.
		lparams.weight = 1.0f;
		main.setLayoutParams(lparams);
		main.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		main.addView(center);

		// right part
		LinearLayout right = new LinearLayout(this.getContext());
		right.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		right.setGravity(Gravity.BOTTOM);
		right.addView(this.leftArrowButton);

		// Children are added left to right in this order, so the middle container sits between the
		// two arrow containers.
		this.addView(left);
		this.addView(main);
		this.addView(right);
	}

	/**
	 * Builds the same views as buildCompactLayout, with two differences: the arrows keep their
	 * default scale type because their state is shown through background drawables, and only the
	 * center icon group gets the bar background, not the whole bar.
	 */
	public void buildWideLayout() {

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		// arrow buttons
		this.leftArrowButton = new ImageView(this.getContext());
		this.leftArrowButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.leftArrowButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		this.leftArrowButton.setOnClickListener(this);
		setLeftArrowState(true);

		this.rightArrowButton = new ImageView(this.getContext());
		this.rightArrowButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.rightArrowButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		this.rightArrowButton.setOnClickListener(this);
		setRightArrowState(true);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		int imH = Pixels.toPixels(2);
		int imW = Pixels.toPixels(2);

		this.menuButton = new ImageView(this.getContext());
		this.menuButton.setLayoutParams(params);
		this.menuButton.setPadding(imW, imH, imW, imH);
		this.menuButton.setImageResource(ResourceIds.MENU_ICON);
		this.menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.menuButton.setOnClickListener(this);

		this.bookmarkButton = new ImageView(this.getContext());
		this.bookmarkButton.setLayoutParams(params);
		this.bookmarkButton.setPadding(imW, imH, imW, imH);
		this.bookmarkButton.setImageResource(ResourceIds.BOOKMARK_ICON);
		this.bookmarkButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.bookmarkButton.setOnClickListener(this);

		this.searchButton = new ImageView(this.getContext());
		this.searchButton.setLayoutParams(params);
		this.searchButton.setPadding(imW, imH, imW, imH);
		this.searchButton.setImageResource(ResourceIds.ic_search);
		this.searchButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.searchButton.setOnClickListener(this);

		this.infoButton = new ImageView(this.getContext());
		this.infoButton.setLayoutParams(params);
		this.infoButton.setPadding(imW, imH, imW, imH);
		this.infoButton.setImageResource(ResourceIds.INFO_ICON);
		this.infoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.infoButton.setOnClickListener(this);

		// left part
		LinearLayout left = new LinearLayout(this.getContext());
		left.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		left.setGravity(Gravity.BOTTOM);
		left.addView(this.rightArrowButton);

		// center buttons, with their own background
		LinearLayout center = new LinearLayout(this.getContext());
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		center.setLayoutParams(lparams);
		center.setOrientation(LinearLayout.HORIZONTAL);
		center.setGravity(Gravity.CENTER);
		// In this layout the background covers only the icon group, so the area around the arrows
		// and the group shows whatever lies behind the bar.
		center.setBackgroundResource(ResourceIds.BAR_BACKGROUND);
	    center.addView(this.menuButton);
	    center.addView(this.infoButton);
	    center.addView(this.searchButton);
	    center.addView(this.bookmarkButton);

		// center part, taking the remaining width
		LinearLayout main = new LinearLayout(this.getContext());
		lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.weight = 1.0f;
		main.setLayoutParams(lparams);
		main.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		main.addView(center);

		// right part
		LinearLayout right = new LinearLayout(this.getContext());
		right.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		right.setGravity(Gravity.BOTTOM);
		right.addView(this.leftArrowButton);

		this.addView(left);
		this.addView(main);
		this.addView(right);
	}

	/**
	 * When disabled, the icon stops receiving clicks and gets the disabled background. When
	 * enabled, its background is handed back to ViewUtils.applyBackground with null.
	 */
	public void setInfoEnabled(boolean enabled) {
		if (enabled) {
			this.infoButton.setEnabled(true);
			ViewUtils.applyBackground(this.infoButton, null);
		} else {
			this.infoButton.setEnabled(false);
			this.infoButton.setBackgroundResource(ResourceIds.DISABLED_BACKGROUND);
		}
	}

	/**
	 * This does not call setEnabled, so a disabled arrow still gets clicks. onClick tells the two
	 * states apart only by the tag set here.
	 */
	public void setLeftArrowState(boolean state) {

		if (state) {
			leftArrowButton.setTag(tagEnable);
			// The compact layout shows state through the image, while the wide layout replaces the
			// background. This test must agree with the one the constructor used, or the drawable
			// would land in the other slot.
			if (!isLargeScreen())
				leftArrowButton.setImageResource(ResourceIds.BACK_ICON);
			else
				leftArrowButton.setBackgroundResource(ResourceIds.BACK_BACKGROUND);
		} else {
			leftArrowButton.setTag(tagDisable);
			if (!isLargeScreen())
				leftArrowButton.setImageResource(ResourceIds.BACK_DISABLED_ICON);
			else
				leftArrowButton.setBackgroundResource(ResourceIds.BACK_DISABLED_BACKGROUND);
		}
	}

	/**
	 * Mirrors setLeftArrowState for the other arrow, using the forward drawables.
	 */
	public void setRightArrowState(boolean state)
	{
		if(state)
		{
			rightArrowButton.setTag(tagEnable);
			if(!isLargeScreen())
				rightArrowButton.setImageResource(ResourceIds.FORWARD_ICON);
			else
				rightArrowButton.setBackgroundResource(ResourceIds.FORWARD_BACKGROUND);
		}
		else
		{
			rightArrowButton.setTag(tagDisable);
			if(!isLargeScreen())
				rightArrowButton.setImageResource(ResourceIds.FORWARD_DISABLED_ICON);
			else
				rightArrowButton.setBackgroundResource(ResourceIds.FORWARD_DISABLED_BACKGROUND);
		}
	}

	/**
	 * Same pattern as setInfoEnabled: disabling blocks clicks and sets the disabled background.
	 */
	public void setSearchEnabled(boolean enabled)
	{
		if(enabled)
		{
			this.searchButton.setEnabled(true);
			ViewUtils.applyBackground(this.searchButton,null);
		}
		else
		{
			this.searchButton.setEnabled(false);
			this.searchButton.setBackgroundResource(ResourceIds.DISABLED_BACKGROUND);
		}
	}

	/**
	 * The context must be an Activity, because the cast below throws otherwise. The test uses raw
	 * pixel sizes, not density-independent units.
	 */
	public boolean isLargeScreen()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// Both dimensions must be larger than 550 pixels. For example, 1080 by 1920 gives true,
		// while 480 by 800 gives false because 480 is not above 550.
		int threshold = 550;

		return height > threshold && width > threshold;
	}

	/**
	 * Each notify method calls the listener method named in its body and does nothing while no
	 * listener is set.
	 */
	public void notifyInfoClicked()
	{
		if (listener != null)
			listener.onBackClicked();
	}

	public void notifyMenuClicked() {
		if (listener != null)
			listener.onSeekChanged(this);
	}

	public void notifyNextPage() {
		if (listener != null)
			listener.onPageSelected(this);
	}

	public void notifyPreviousPage() {
		if (listener != null)
			listener.onBookmarkChanged(this);
	}

	public void notifyOptionsClicked() {
		if (listener != null)
			listener.onForwardClicked();
	}

	public void notifyBookmarkClicked() {
		if (listener != null)
			listener.onItemChanged(this);
	}

	/**
	 * Ignores every tap while the bar is animating, so a tap cannot trigger an action
	 * mid-animation.
	 */
	@Override
	public void onClick(View v) {

		if (this.isBeingAnimated()) {
			return;
		}

		if (v == menuButton) {
			notifyMenuClicked();
		} else if (v == leftArrowButton) {
			// The tag comparison is by reference against the static tagEnable object, and any
			// other tag counts as disabled.
			Object tag = v.getTag();
			Object tagTest = NavigationBar3.tagEnable;

			// For example, with reverseDirection false an enabled left arrow calls notifyNextPage,
			// and with it true the same tap calls notifyPreviousPage.
			if (tag == tagTest) {
				if (reverseDirection) {
					notifyPreviousPage();
				} else {
					notifyNextPage();
				}
			} else {
				// A tap on a disabled arrow does not turn a page. It goes to notifyBookmarkClicked
				// instead.
				notifyBookmarkClicked();
			}
		} else if (v == rightArrowButton) {
			Object tag = v.getTag();
			Object tagTest = NavigationBar3.tagEnable;

			// Uses the opposite mapping to the left arrow, so the two arrows always trigger
			// opposite page notifications for a given direction flag.
			if (tag == tagTest) {
				if (reverseDirection) {
					notifyNextPage();
				} else {
					notifyPreviousPage();
				}
			} else {
				notifyBookmarkClicked();
			}
		} else if (v == infoButton) {
			notifyInfoClicked();
		} else if (v == searchButton) {
			notifyOptionsClicked();
		} else if (v == bookmarkButton) {
			notifyBookmarkClicked();
		}
	}

	/**
	 * Sets the navigation bar listener, that will be notified in case of user
	 * actions.
	 *
	 * @param listener NavigationBarListener
	 */
	public void setBarListener(INavigationBarListener listener) {
		// Passing null silences every notify method, because each one checks for a null listener.
		this.listener = listener;
	}
}
