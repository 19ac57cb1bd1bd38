package com.ralvavan.dp.reader.gui.menubar;

import view.utils.Pixels;
import view.utils.ViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.widgets.RemoveableFrameLayout;

import app.menu.model.MenuBarItemDescription;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

import app.reader.stats.ResourceIds;
import app.reader.stats.DebugFlags;

/**
 * The menu bar view.
 *
 */
@SuppressLint("ViewConstructor")
public class MenuBar extends RemoveableFrameLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	public enum Layout {
		DEFAULT_LAYOUT, PHONE_LAYOUT, PHONE_DROPDOWN
	}

	/**
	 * Listener to react to UI interaction to handle and redirect its actions to the MenuBar.
	 *
	 */
	public interface MenuBarListener extends EventListener {

		/**
		 * Show options to allow the user to interact.
		 * @param pivotView view from the UI that triggers the options showings.
		 * @param identifier identifier associated to this action.
		 * @param actions list of actions that will be used to display different options.
		 */
		public void showActions(final View pivotView, final int identifier, Collection<AveActionDescription> actions);

		/**
		 * Get the title.
		 * Used to display a title in the {@link MenuBar} for items of type 9.
		 * @return the title.
		 */
		public String getTitle();
	}

	/**
	 * Creates the views of the items of type 11, 12 and 13.
	 *
	 */
	public interface CreateMenuItemListener extends EventListener {
		public View createMenuItem(int type);
	}

	private MenuBarDescription description;
	private Layout layoutMode;
	private int backgroundColor;
	private PopupMenu popupMenu;
	private ImageView popupButton;
	private MenuBarListener listener;
	private CreateMenuItemListener createItemListener;
	private int padding;
	private View.OnTouchListener activityTouchListener;
	private ArrayList<TextView> textViews;

	public MenuBar(Context context, Layout layout, MenuBarDescription description, MenuBarListener listener, CreateMenuItemListener createItemListener, boolean invert) {
		super(context);

		layoutMode = Layout.DEFAULT_LAYOUT;
		layoutMode = layout;

		padding = Pixels.toPixels(8);
		this.description = description;
		this.listener = listener;
		this.createItemListener = createItemListener;
		textViews = new ArrayList<TextView>();

		rebuild(invert);
	}

	/**
	 * Create the view for the specified item. Clicks on it are handled by calling {@link #notifyItemClick(MenuBarItemDescription, View)}
	 *
	 * @param item the item to get the view of.
	 */
	private View createItemView(MenuBarItemDescription item) {
		View retour = null;
		Bitmap decodedBitmap = null;
		boolean doGetBitmap = true;
		boolean createDefault = true;

		// With the default layout an image is always tried; other layouts only try one when the
		// item has a title resource (not -1).
		if ((item.getTitleRes() != -1 && layoutMode != Layout.DEFAULT_LAYOUT) || layoutMode == Layout.DEFAULT_LAYOUT) {
			String path = item.getIdentifier();
			if (!TextUtils.isEmpty(path)) {
				decodedBitmap = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(),path);

				// If decoding the identifier path fails, the title resource is used as the image,
				// and doGetBitmap is cleared so no icon background is laid over it.
				if (decodedBitmap == null && item.getTitleRes() != -1) {
					decodedBitmap = BitmapFactory.decodeResource(getContext().getResources(), item.getTitleRes());
					doGetBitmap = false;
				}

				if (decodedBitmap != null) {
					createDefault = false;
				}
			}
		}

		// A Button showing the title is made whenever no bitmap was decoded, including an empty
		// identifier.
		if (createDefault == false) {
			// create an imageview to display the button
			retour = new ImageView(getContext());
			((ImageView) retour).setMinimumWidth(Pixels.toPixels(50));
			((ImageView) retour).setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// The bitmap is only shown when a listener is set; with no listener the ImageView
			// stays empty.
			if(listener!= null){ 
				((ImageView) retour).setImageBitmap(decodedBitmap); 
			} 
			
		}
		else {
			// no bitmap available, create a default button that display the title of the item
			retour = new Button(getContext());
			((Button) retour).setGravity(Gravity.CENTER);
			((Button) retour).setSingleLine(true);
			((Button) retour).setEllipsize(TextUtils.TruncateAt.END);
			((Button) retour).setTextColor(item.getColor());
			// An empty title falls back to the item's default title, so the button is not left
			// blank.
			if (!TextUtils.isEmpty(item.getTitle()))
				((Button) retour).setText(item.getTitle());
			else
				((Button) retour).setText(item.getDefaultTitle(getContext()));
		}

		retour.setOnClickListener(this);
		retour.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		setParamsForMenuBarItem(retour);
		retour.setPadding(padding, 0, padding, 0);

		// The icon path is decoded as a background; with no icon path the shared item background
		// resource is used.
		if (doGetBitmap == true)
		{

			if (item.getIconPath() != null)
			{
				Bitmap iconBitmap = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), item.getIconPath());

				if (iconBitmap != null)
				{
					Drawable drawable;
					// Only paths containing ".9." whose bitmap carries a valid nine-patch chunk
					// become stretchable; anything else is drawn as a plain bitmap.
					if (item.getIconPath().contains(".9.")) {
						byte[] chunck = iconBitmap.getNinePatchChunk ();
						if(NinePatch.isNinePatchChunk (chunck)) {
							drawable = new NinePatchDrawable(getResources(), iconBitmap, chunck, new Rect(), null);
						}
						else {
							drawable = new BitmapDrawable(getResources(), iconBitmap);
						}
					}
					else {
						drawable = new BitmapDrawable(getResources(), iconBitmap);
					}

					ViewUtils.applyBackground(retour, drawable);

				}

			}
			else
			{
				retour.setBackgroundResource( ResourceIds.itemBackground);
			}
		}

		// The tag is what onClick reads to find the clicked item; views without this tag are
		// ignored on click.
		retour.setTag(item);

		return retour;
	}

	/**
	 * Get the view for the text items
	 *
	 * @param item the item to get the view of
	 */
	private TextView createTextView(MenuBarItemDescription item) {
		TextView retour = new TextView(getContext());
		LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int margin = Pixels.toPixels(3);
		lLayoutParams.leftMargin = margin;
		lLayoutParams.rightMargin = margin;
		lLayoutParams.topMargin = margin;
		lLayoutParams.bottomMargin = margin;
		retour.setLayoutParams(lLayoutParams);
		retour.setGravity(Gravity.CENTER);
		retour.setTypeface(Typeface.DEFAULT_BOLD);
		retour.setTextColor(item.getColor());
		retour.setTextSize(16);
		retour.setSingleLine(true);
		retour.setEllipsize(TextUtils.TruncateAt.END);
		retour.setPadding(Pixels.toPixels(3), 0, Pixels.toPixels(3), 0);

		// Both branches set the same text; type 9 views are refreshed later by updateTexts from
		// the listener title.
		if (item.getType() == 9)
			retour.setText(item.getTitle());
		else
			retour.setText(item.getTitle());

		return retour;
	}

	/**
	 * Applies the listener title to every type 9 view; nothing changes when there is no listener
	 * or the title is null.
	 */
	private void updateTexts() {
		for (int i = 0; i < textViews.size(); i++) {
			TextView textView = textViews.get(i);
			if (listener != null && listener.getTitle() != null) {
				textView.setText(listener.getTitle());
			}
		}
	}

	/**
	 * Set the parameter for a classic item view in the menu bar.
	 *
	 * @param view the view to configure.
	 */
	private void setParamsForMenuBarItem(View view) {
		LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		int margin = Pixels.toPixels(3);
		lLayoutParams.leftMargin = margin;
		lLayoutParams.rightMargin = margin;
		lLayoutParams.topMargin = margin;
		lLayoutParams.bottomMargin = margin;
		view.setLayoutParams(lLayoutParams);
	}

	/**
	 * Create the popup button.
	 *
	 * @return the view that will be the UI for the popup.
	 */
	protected View createPopupButton() {
		// create the view itself
		this.popupButton = new ImageView(getContext());
		// setParamsForMenuBarItem below replaces these params with LinearLayout params, since the
		// button is added to the items LinearLayout.
		this.popupButton.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		this.popupButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		this.popupButton.setImageResource( ResourceIds.popupIcon);
		popupButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		popupButton.setPadding(padding, 0, padding, 0);
		setParamsForMenuBarItem(popupButton);
		// create the popup menu
		this.popupMenu = new PopupMenu(getContext(), this.popupButton);
		// The popup holds only the types left out of the bar in dropdown mode (anything but 0, 1,
		// 8, 9); the item type is used as the menu item id that onMenuItemClick matches on.
		for (MenuBarItemDescription item : this.description.getItems()) {
			if (item.getType() != 0
					&& item.getType() != 1
					&& item.getType() != 8
					&& item.getType() != 9) {
				String title = "";
				if (!TextUtils.isEmpty(item.getTitle()))
					title = item.getTitle();
				else
					title = item.getDefaultTitle(getContext());

				// Items with neither a title nor a default title get no menu entry.
				if (!TextUtils.isEmpty(title))
					this.popupMenu.getMenu().add(0, item.getType(), 0, title);
			}
		}
		this.popupMenu.setOnMenuItemClickListener(this);
		// when clicking the button show the menu
		this.popupButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				MenuBar.this.popupMenu.show();
			}
		});

		return this.popupButton;
	}

	/**
	 * Rebuild the view.
	 */
	protected void rebuild(boolean invert) {

		// A rebuild starts from scratch; textViews is not cleared, so type 9 views from earlier
		// builds stay in it.
		this.removeAllViews();

		// Bar type 2 draws no bar at all, only a transparent background.
		if (description.getBarType() != 2) {

			FrameLayout.LayoutParams lLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			FrameLayout backLayout = new FrameLayout(getContext());
			backLayout.setLayoutParams(lLayoutParams);
			backLayout.setBackgroundColor(0);
			// This layer is added last, so it lies on top of the items; returning false lets
			// touches go on to the views below after the activity listener sees them.
			backLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Handle nothing, for normal operation;
					// Notify activity listener;
					if(activityTouchListener != null)
						activityTouchListener.onTouch(v, event);

					return false;
				}
			});

			// The items layout.
			LinearLayout itemsLayout = new LinearLayout(getContext());
			itemsLayout.setLayoutParams(lLayoutParams);
			itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
			File file = null;
			if (!TextUtils.isEmpty(description.getTitle()))
				file = new File(description.getTitle());
			// The description title is used as a background image path when the file exists and a
			// listener is set; otherwise every bar type but 0 gets the default background.
			if (file != null && file.exists() && listener!=null) {
				Bitmap backgroundBitmap = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), description.getTitle());
				itemsLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
			} else if (description.getBarType() != 0) {
				itemsLayout.setBackgroundResource( ResourceIds.barBackground);
			}

			// Add the menu bar items.
			List<MenuBarItemDescription> items = description.getItems();

			// The debug item is added to the description's own list, so each rebuild with the flag
			// set adds one more.
			if (DebugFlags.debugItemEnabled == true) {
				MenuBarItemDescription item = new MenuBarItemDescription();
				item.setType(-1337);
				items.add(item);
			}

			if (invert) {
				// Reverses the description's own list in place, so each inverted rebuild flips the
				// order again and popup order and click matching see it too.
				Collections.reverse(items);
			}

			View item;
			for (MenuBarItemDescription it : items) {
				// the dropdown layout only shows items of type 0, 1, 8 and 9 in the bar
				if (this.layoutMode == Layout.PHONE_DROPDOWN) {
					if (it.getType() != 1
							&& it.getType() != 0
							&& it.getType() != 8
							&& it.getType() != 9) {
						continue;
					}
				}
				item = null;
				switch (it.getType()) {
					case 0:
						item = new View(getContext());
						item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 22:
					case 16:
						item = createItemView(it);
						break;
					case 8:
					{
						item = createTextView(it);
					}
					break;
					case 9:
					{
						item = createTextView(it);
						this.textViews.add((TextView) item);
					}
					break;

					case 19:
					case 20:
					case 23:
					case 24:
					case 29:
					case 30:
						item = createItemView(it);
						break;

					// Types 11, 12 and 13 come from createItemListener; with no listener, or a
					// null view, nothing is added.
					case 11:
						if (this.createItemListener != null) {
							item = this.createItemListener.createMenuItem(it.getType());
							if (item != null)
								setParamsForMenuBarItem(item);
						}
						break;

					case 12:
						if (this.createItemListener != null) {
							item = this.createItemListener.createMenuItem(it.getType());
							if (item != null)
								setParamsForMenuBarItem(item);
						}
						break;

					case 13:
						if (this.createItemListener != null) {
							item = this.createItemListener.createMenuItem(it.getType());
							if (item != null)
								setParamsForMenuBarItem(item);
						}
						break;
					case 10:
						item = createItemView(it);
						break;

					case 14:
						item = createItemView(it);
						break;
					case -1337:
					case -1338:
						item = createItemView(it);
						break;
					default:
						Log.w("MenuBar", "Unknown menu item type : " + it.getType());
						break;
				}

				// Views that already have a parent, such as listener views reused across rebuilds,
				// are skipped to avoid an addView error.
				if (item != null && item.getParent() == null) {
					itemsLayout.addView(item);
				}
			}

			// createItemListener is not null-checked here, so dropdown mode needs one.
			if (layoutMode == Layout.PHONE_DROPDOWN) {
				itemsLayout.addView(this.createPopupButton());

				FrameLayout.LayoutParams lParams;
				item = this.createItemListener.createMenuItem(12);
				if (item != null) {
					// Views 12 and 13 are kept invisible at the top right so the popup can still
					// trigger them by performClick.
					item.setVisibility(View.INVISIBLE);
					lParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lParams.gravity = Gravity.RIGHT;
					item.setLayoutParams(lParams);

					if (item.getParent() == null)
						this.addView(item);
				}

				item = this.createItemListener.createMenuItem(13);
				if(item != null){
					item.setVisibility(View.INVISIBLE);
					lParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lParams.gravity = Gravity.RIGHT;
					item.setLayoutParams(lParams);

					if(item.getParent() == null)
						this.addView(item);
				}
			}

			// Order matters: the items layout sits under the touch layer added after it.
			this.addView(itemsLayout);
			this.addView(backLayout);

			// Only RGB is taken from the description color; alpha comes from the translucent flag.
			setBarColor(Color.red(description.getColor()), Color.green(description.getColor()), Color.blue(description.getColor()));

		} else {
			this.setBackgroundColor(0/* Color.TRANSPARENT */);
		}
	}

	/**
	 * Get the the layout params to set to this view before to add it to any view group.
	 *
	 * @return the layout params of the bar.
	 */
	public FrameLayout.LayoutParams getBarLayoutParams() {
		// The height is in the units Pixels.toPixels converts from; position 0 puts the bar at the
		// bottom, 1 at the top, any other value leaves no gravity.
		FrameLayout.LayoutParams retour = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.toPixels(description.getHeight()));
		if (description.getPosition() == 0) {
			retour.gravity = Gravity.BOTTOM;
		} else if (description.getPosition() == 1) {
			retour.gravity = Gravity.TOP;
		}

		return retour;
	}

	/**
	 * Notify a click from an item in the UI.
	 * <p>
	 * Calls {@link MenuBarListener#showActions(View, int, Collection)} in which the action relative to the item clic should be handled.
	 *
	 * @param itemDescription the item description that has been clicked in the UI.
	 * @param view the pivot view which has been clicked to trigger this notification.
	 */
	public void notifyItemClick(MenuBarItemDescription itemDescription, View view) {
		if (this.listener != null) {
			this.listener.showActions(view, itemDescription.getType(), itemDescription.getActions());
		}
	}

	/**
	 * Set the bar color.
	 *
	 * @param red red component of the color.
	 * @param green green component of the color.
	 * @param blue blue component of the color.
	 */
	public void setBarColor(int red, int green, int blue)
	{
		// Translucent bars use alpha 192 (about 75%); others are opaque at 255.
		backgroundColor = Color.argb(this.description.isTranslucent() ? 192 : 255, red, green, blue);
		this.setBackgroundColor(backgroundColor);
	}

	@Override
	public void onClick(View view) {
		if (view.getTag() instanceof MenuBarItemDescription)
			this.notifyItemClick((MenuBarItemDescription) view.getTag(), view);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Menu ids are item types, so the first item of a matching type wins.
		for (MenuBarItemDescription it : this.description.getItems()) {
			if (it.getType() == item.getItemId()) {
				if (it.getType() == 12
						|| it.getType() == 11
						|| it.getType() == 13) {
					// performClick is called on the view the listener returns, so that listener
					// must not return null for these types.
					if (this.createItemListener != null)
						this.createItemListener.createMenuItem(it.getType()).performClick();
				} else {
					this.notifyItemClick(it, this.popupButton);
				}
				return true;
			}
		}
		return false;
	}

	public int getBgColorTrans() {
		return backgroundColor;
	}

	public int getMenuBarHeight() {
		return description.getHeight();
	}

	public void onTextsChanged(int orientation) {
		updateTexts();
	}

	/**
	 * Always claims the touch so events do not pass through the bar to views behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return true;
	}

	public void setCreateMenuItemListener(CreateMenuItemListener listener) {
		createItemListener = listener;
	}

    public void setMenuBarListener(MenuBarListener menuBarListener) {
        this.listener = menuBarListener;
    }

	public void setOnActivityListener(View.OnTouchListener listener) {
		activityTouchListener = listener;
	}
}
