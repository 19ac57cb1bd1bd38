/*
 * Shows one ClippingFile as a grid cell: a framed thumbnail, an editable bold name, a date line
 * and a checkmark that stays hidden until the item is checked. The constructor builds the views,
 * styles them, creates layout rules, adds the children and registers listeners, in that order.
 * updateModel binds a file. A directory gets the default thumbnail and an empty date. A clip gets
 * its thumbnail from BitmapCache, or from a background decode, plus a formatted date. Tapping the
 * name starts an in-place rename, and losing focus ends it and sends the new name to the
 * ClippingFilter listeners, which may reject it.
 */
package com.ralvavan.dp.kioskwidgets.zentenor;

import view.utils.Pixels;
import view.utils.ViewUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

import res.DrawableRes;
import res.IdRes;

import java.text.SimpleDateFormat;

import app.zentenor.ClippingFilter;
import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;

public class ClippingFileItem extends RelativeLayout implements IGenItemObserver<ClippingFile>, View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener
{

	/**
	 * Mirrors the checkmark's visibility; only setChecked changes it.
	 */
	protected boolean checked;

	/**
	 * File currently bound. It is compared by identity in updateModel and in the thumbnail task to
	 * drop results meant for an earlier file.
	 */
	protected ClippingFile model;

	protected ImageView thumbnailView;
	protected ImageView checkedView;
	protected EditText nameView;
	protected TextView dateView;
	/**
	 * Holds thumbnailView centered and fills the space above the name, so the image stays centered
	 * whatever its size.
	 */
	protected RelativeLayout thumbnailContainer;

	// LayoutParams
	protected RelativeLayout.LayoutParams containerParams;
	protected RelativeLayout.LayoutParams thumbnailParams;
	protected RelativeLayout.LayoutParams nameParams;
	protected RelativeLayout.LayoutParams dateParams;
	protected RelativeLayout.LayoutParams checkedParams;
	// Name default background
	protected Drawable defaultNameBackground;

	// Default thumbnail drawable id
	protected int defaultThumbnail = DrawableRes.defaultThumbnail;
	int extraFlag = 0;

	/**
	 * The context must be an Activity, because initViews casts it to reach the window.
	 */
	public ClippingFileItem(Context context)
	{
		super(context);
		// styleViews must run before initLayoutParams: it gives the name and date views their ids,
		// and the ABOVE rules read those ids through getId().
		initViews();

		styleViews();

		initLayoutParams();

		layoutChildren();

		setListeners();
	}

	/**
	 * Layouting of Rules and children
	 */
	@SuppressWarnings("deprecation")
	private void layoutChildren()
	{
		// Layouting
		this.thumbnailContainer.addView(this.thumbnailView, this.thumbnailParams);
		// Children are added in this order, so the checkmark is drawn last and appears over the
		// thumbnail.
		addView(this.thumbnailContainer, this.containerParams);
		addView(this.nameView, this.nameParams);
		addView(this.dateView, this.dateParams);
		addView(this.checkedView, this.checkedParams);
	}

	/**
	 * All the views are initialized here (thumbnail, name, date and
	 * checkmark views)
	 */
	@SuppressWarnings("deprecation")
	private void initViews()
	{
		// Background of the layout
		ViewUtils.applyBackground(this, getResources().getDrawable(DrawableRes.fileItemBackground)); 
		
		// Views
		this.thumbnailView = new ImageView(getContext());
		
		this.nameView = new EditText(getContext());
		this.dateView = new TextView(getContext());
		this.checkedView = new ImageView(getContext());
		this.thumbnailContainer = new RelativeLayout(getContext());
		
		((Activity) getContext()).getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Captured before styleViews makes the name background transparent; onFocusChange puts
		// this background back while the name is being edited.
		this.defaultNameBackground = this.nameView.getBackground();
	}

	/**
	 * LayoutParams for the title and date.
	 */
	private void initLayoutParams()
	{
		// Dimension in pixels.
		int w = Pixels.toPixels(192);
		int smallMargin = Pixels.toPixels(2);
		int mediumMargin = Pixels.toPixels(5);
		int checkmarkDimension = Pixels.toPixels(60);

		// Layout for the different components

		this.containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Vertical stack from the bottom: date at the parent bottom, name above the date,
		// thumbnail container above the name and filling the rest.
		this.nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The checkmark is a fixed square of 60 converted through Pixels.toPixels, pinned to the
		// top-right corner.
		this.checkedParams = new RelativeLayout.LayoutParams(checkmarkDimension, checkmarkDimension);

		this.thumbnailParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Margins here beware of hardcoded values
		this.containerParams.setMargins(mediumMargin, mediumMargin, mediumMargin, 0);
		this.nameParams.setMargins(smallMargin, smallMargin, smallMargin, 0);
		this.dateParams.setMargins(smallMargin, 0, smallMargin, smallMargin);

		// Alignments rules for the different components
		this.thumbnailParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.containerParams.addRule(RelativeLayout.ABOVE, this.nameView.getId());
		this.nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.nameParams.addRule(RelativeLayout.ABOVE, this.dateView.getId());
		this.dateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.dateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		this.checkedParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		this.checkedParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	/**
	 * Styling of the view's components
	 */
	private void styleViews()
	{
		// The frame drawable's own padding is read so the image is inset only on the left and
		// bottom edges of the frame.
		Rect rect = new Rect();
		getResources().getDrawable(DrawableRes.thumbnailFrame).getPadding(rect);
		this.thumbnailView.setImageResource(this.defaultThumbnail);
		this.thumbnailView.setAdjustViewBounds(true);
		this.thumbnailView.setBackgroundResource(DrawableRes.thumbnailFrame);
		this.thumbnailView.setPadding(rect.left, 0, 0, rect.bottom);

		// Text
		this.nameView.setGravity(Gravity.CENTER);
		this.nameView.setTypeface(null, Typeface.BOLD);
		this.nameView.setTextSize(16);
		this.nameView.setBackgroundColor(Color.TRANSPARENT);

		// The name starts read-only; onClick turns focus on only when the user starts a rename.
		this.nameView.setFocusable(false);
		this.nameView.setFocusableInTouchMode(false);
		this.nameView.setClickable(false);
		this.nameView.setId(IdRes.fileName);
		this.nameView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);

		this.dateView.setGravity(Gravity.CENTER);
		this.dateView.setTextSize(14);
		this.dateView.setBackgroundColor(Color.TRANSPARENT);
		this.dateView.setId(IdRes.fileDate);

		// Checklists
		this.checkedView.setImageDrawable(getResources().getDrawable(DrawableRes.checkmark));
		this.checkedView.setVisibility(View.GONE);
	}

	public void setListeners()
	{
		// Listen to the editor actions, focus changes and clicks on the name.
		this.nameView.setOnEditorActionListener(this);
		this.nameView.setOnFocusChangeListener(this);
		// setOnClickListener marks the view clickable again, overriding setClickable(false) from
		// styleViews, so taps on the name still reach onClick.
		this.nameView.setOnClickListener(this);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{

		// Pressing Back while the keyboard is active ends editing before the input method consumes
		// the key. The event then still goes to the default handling.
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// This runs for both the key-down and key-up events. The isFocusable guard in
			// onFocusChange makes the second call do nothing.
			onFocusChange(this.nameView, false);
		}
		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * {@link IGenItemObserver} implementation.
	 * 
	 * Updates model here.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void updateModel(final ClippingFile file)
	{
		// Identity check: passing the same object again does nothing, even if its fields changed
		// since the last bind.
		if (file != this.model)
		{
			this.model = file;

			// Placing the model data in the views
			if (!file.getFileType().equals(ClippingFile.FileType.FILETYPE_DIRECTORY))
			{
				// A clip's thumbnail path is the cache key; a hit is applied at once on the
				// calling thread.
				String key = ((ClippingClip)model).getThumbnailPath(); 
				Bitmap bmp = BitmapCache.getInstance(this.getContext()).get(key);
				
				if (bmp == null)
				{
					new Task<String, Bitmap>(((ClippingClip) this.model).getThumbnailPath())
					{
						@Override
						public Bitmap doInBackground()
						{
							// The cache is checked again off the UI thread, because another item
							// may have decoded the same path since the first lookup.
							String key = this._data; 
							Bitmap bmp = BitmapCache.getInstance(ClippingFileItem.this.getContext()).get(key);
							
							if (bmp == null)
							{
								// BitmapFactory.decodeFile returns null for a missing or
								// undecodable file; that result is passed on to put and
								// postExecute as is.
								bmp = BitmapFactory.decodeFile(this._data);
								BitmapCache.getInstance(ClippingFileItem.this.getContext()).put(key, bmp, null);
							}
							return bmp;
						}

						/**
						 * Update the view in the UIThread
						 * 
						 * @param bitmap
						 * @see com.ralvavan.utils.os.Task#postExecute(java.lang.Object)
						 */
						@Override
						public void postExecute(Bitmap bitmap)
						{
							// The bitmap is only applied if this view still holds the model it
							// was decoded for.
							if (ClippingFileItem.this.model != file)
							{
								// The file captured by updateModel is compared with the current
								// model. If the view was rebound while decoding, the bitmap is
								// dropped so it can't show on the wrong item.
								return;
							}
							ClippingFileItem.this.thumbnailView.setImageBitmap(bitmap);
							ClippingFileItem.this.thumbnailView.setBackgroundResource(DrawableRes.thumbnailFrame);
							Rect rect = new Rect();
							ClippingFileItem.this.getResources().getDrawable(DrawableRes.thumbnailFrame).getPadding(rect);
							ClippingFileItem.this.thumbnailView.setPadding(rect.left, 0, 0,
							        rect.bottom);
							ClippingFileItem.this.thumbnailView.invalidate();
							// The decoded image can differ in size from the placeholder, and
							// adjustViewBounds is on, so the layout is requested again.
							ClippingFileItem.this.requestLayout();
							ClippingFileItem.this.invalidate();
						}
					}.execute();
				}
				else
				{
					this.thumbnailView.setImageBitmap(bmp);
					this.thumbnailView.setBackgroundResource(DrawableRes.thumbnailFrame);
					Rect rect = new Rect();
					getResources().getDrawable(DrawableRes.thumbnailFrame).getPadding(rect);
					this.thumbnailView.setPadding(rect.left, 0, 0,
					        rect.bottom);
					this.thumbnailView.invalidate();
					requestLayout();
					invalidate();
				}

				// Day/month/four-digit year followed by 24-hour time. It is built on each bind
				// with the default locale, and a null clip date would fail in format.
				String pattern = "dd/MM/yyyy HH:mm";
				SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
				String date = dateFormat.format(((ClippingClip) this.model).getDate());

				this.nameView.setText(this.model.getFileName());
				this.dateView.setText(date);

			}
			else
			{ // FILETYPE_DIRECTORY
				// Resets the placeholder, because this view may have shown a clip before. A
				// pending decode for that clip is then dropped by its model check.
				this.thumbnailView.setImageResource(this.defaultThumbnail);
				this.thumbnailView.setBackgroundResource(DrawableRes.thumbnailFrame);
				Rect rect = new Rect();
				getResources().getDrawable(DrawableRes.thumbnailFrame).getPadding(rect);
				this.thumbnailView.setPadding(rect.left, 0, 0, rect.bottom);
				this.thumbnailView.invalidate();
				this.nameView.setText(this.model.getFileName());
				this.dateView.setText("");
			}

		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v)
	{
		// Renaming is only offered while the item is not activated. isActivated needs a newer API
		// level, hence the NewApi suppression.
		if (!this.isActivated())
		{
			if (v == this.nameView && this.model != null)
			{

				this.nameView.setFocusable(true);
				this.nameView.setFocusableInTouchMode(true);
				this.nameView.setClickable(true);

				// Gaining focus calls onFocusChange, which saves the current name as the hint
				// before any typing.
				this.nameView.requestFocus();
				InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(this.nameView, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	/**
	 * {@link TextView.OnEditorActionListener} implementation. The user has
	 * pressed the done button and so he's done typing. The editText displays
	 * the name and user-typed name is saved here.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{

		// Handle the actionDone by ourself
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			// Clears the focus
			InputMethodManager im = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Done hides the keyboard and returns true so the default Done handling is skipped.
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Notify
			this.onFocusChange(this.nameView, false);
			return true;
		}

		// Clears the focus
		this.onFocusChange(this.nameView, false);

		// Any other editor action also ends editing, but returns false so the default action still
		// runs.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// The isFocusable test ensures editing is finalized once and only after onClick enabled
		// it. Focus is cleared first, so later calls such as Back after Done fall through.
		if (v == this.nameView && !hasFocus && this.nameView.isFocusable())
		{
			// End of edition
			this.nameView.setFocusable(false);
			this.nameView.setFocusableInTouchMode(false);
			this.nameView.setClickable(false);
			this.nameView.setBackgroundColor(Color.TRANSPARENT);

			// We can't depend on the user to validate his entry. The task only
			// if the entry has been modified or validated.

			final String text = this.nameView.getText().toString();
			// Empty entry, display the hint.
			if (TextUtils.isEmpty(text) || this.nameView.getText().toString().equalsIgnoreCase(this.nameView.getHint().toString()))
			{
				// Empty text, or text equal to the old name ignoring case, puts the old name back.
				// For example, "Report" edited to "REPORT" reverts to "Report".
				this.nameView.setText(this.nameView.getHint());
			}
			else
			{

				// Each registered ClippingFilter receives the bound file and the new text. If a
				// filter's accepts returns false, a toast is shown and the old name held in the
				// hint is restored.
				DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<ClippingFilter>(ClippingFilter.class)
								{
									@Override
									public void dispatch(ClippingFilter filter)
									{
										// Update the filename if needed.
										if (!filter.accepts(ClippingFileItem.this.model, text))
										{
											Toast.makeText(ClippingFileItem.this.getContext(), "Creation error", Toast.LENGTH_LONG).show();
											ClippingFileItem.this.nameView.setText(ClippingFileItem.this.nameView.getHint());
										}

									}
								});

			}
		}
		else if (v == this.nameView && hasFocus)
		{
			// Edit the name
			this.nameView.setHint(this.nameView.getText().toString());
			ViewUtils.applyBackground(this.nameView, this.defaultNameBackground);
		}
	}

	/**
	 * Replaces the item background set in initViews.
	 */
	public void setBackgroundItemDrawable(Drawable drawable)
	{
		// Setting the new background
		ViewUtils.applyBackground(this, drawable);

		requestLayout();
	}

	/**
	 * Changes the checked state and refreshes the view.
	 * 
	 * @param checked
	 */
	public void setChecked(boolean checked)
	{
		// Modification
		if (this.checked != checked)
		{
			// Visibility switches between VISIBLE and GONE. GONE removes the checkmark from the
			// layout, so a re-layout is requested either way.
			this.checked = checked;

			// Checking the checkmark
			if (checked)
			{
				this.checkedView.setVisibility(View.VISIBLE);
				this.requestLayout();
				this.invalidate();
			}
			else
			{ // Unchecking the checkmark
				this.checkedView.setVisibility(View.GONE);
				this.requestLayout();
				this.invalidate();
			}
		}
	}

	/**
	 * Change the drawable of the check mark view
	 * 
	 * @param drawable
	 *            The new drawable
	 */
	public void setCheckedViewDrawable(Drawable drawable)
	{
		this.checkedView.setImageDrawable(drawable);
	}

	/**
	 * Sets the textColor of the <i>Date</i> view
	 * 
	 * @param color
	 */
	public void setFileDateTextColor(int color)
	{
		this.dateView.setTextColor(color);

	}

	/**
	 * Sets the textColor of the <i>Name</i> view.
	 * 
	 * @param color
	 */
	public void setFileNameTextColor(int color)
	{
		this.nameView.setTextColor(color);
	}

}
