package com.ralvavan.dp.kioskwidgets.zentenor;

import view.utils.Pixels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout.DefaultButtonType;

import res.ColorRes;
import res.DrawableRes;

import java.io.File;

/**
 * An <i>Activity</i> which displays a Clipping.
 * 
 * It has a custom {@link ClippingMenuBarLayout}, without the save button and
 * with an extra <i>Go To Reader</i> button.
 * 
 * <p>
 * The clipping is passed in the intent either as a path (extra
 * <i>"ExClipPath"</i>) or as a {@link ClippingClip} (extra
 * <i>"ExClippingClip"</i>, which takes precedence).
 * </p>
 * 
 * <p>
 * When the <i>Go To Reader</i> button is pressed, the activity finishes with
 * the result code 2 and the clip in the <i>"GoToReader"</i> extra, so launch it
 * with <i>startActivityForResult</i> and handle it in
 * <i>onActivityResult(int, int, Intent)</i>.
 * </p>
 */
public class ClipDetailActivity extends AQReportableActivity implements ClippingMenuBarLayout.OnShareButtonListener
{

	/**
	 * The class used to display an article in an {@link ImageView}
	 * 
	 * It draws a <i>Bitmap</i> and you can zoom and scroll like in Google Maps.
	 * It is complety controlled by {@link GestureDetector},
	 * {@link ScaleGestureDetector} and {@link OverScroller}
	 * 
	 * 
	 */
	protected class ZoomableImageView extends ImageView implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, BitmapWrapper.BitmapWrapperListener
	{
		// Default values
		protected float[] matrixValues = new float[9];
		/**
		 * Scale limits start at 1 and are recomputed by fitToScreen once a bitmap is loaded and
		 * the view has been measured.
		 */
		protected float minScale = 1;
		protected float maxScale = 1;

		/**
		 * Translation bounds in pixels; updateBounds recomputes them for each scale, and
		 * setImageMatrix and fling both clamp to them.
		 */
		protected int minTranslateX = 0;
		protected int maxTranslateX = 0;
		protected int minTranslateY = 0;
		protected int maxTranslateY = 0;

		// Detectors / scroller / bitmap ref
		protected GestureDetector gestureDetector;
		/**
		 * Scale gestures get the first look at each event; the gesture detector only sees events
		 * while no scale is in progress.
		 */
		protected ScaleGestureDetector scaleDetector;
		protected OverScroller scroller;
		protected BitmapWrapper bitmapWrapper;

		/**
		 * Create the detectors and scroller and set default scale type and
		 * matrix
		 * 
		 * @param context
		 */
		public ZoomableImageView(Context context)
		{
			super(context);
			this.gestureDetector = new GestureDetector(context, this);
			this.scaleDetector = new ScaleGestureDetector(context, this);
			this.scroller = new OverScroller(context);

			setScaleType(ImageView.ScaleType.MATRIX);
			setImageMatrix(new Matrix());

			// The wrapper reports back through onValidBitmap or onInvalidBitmap, so the image is
			// set asynchronously and not in this constructor.
			this.bitmapWrapper = new BitmapWrapper(context, this);
		}

		/**
		 * Updates the scrolling bounds with accord to the scale
		 * 
		 * @param scaleX
		 *            The x factor scale
		 * @param scaleY
		 *            The y factor scale
		 */
		public void updateBounds(float scaleX, float scaleY)
		{
			// Before a bitmap is loaded the bounds stay at their previous values, zero on first
			// use.
			if (this.bitmapWrapper.loaded())
			{
				// Compute the image size and display size according to the
				// scale
				float w = this.bitmapWrapper.get().getWidth() * scaleX;
				float h = this.bitmapWrapper.get().getHeight() * scaleY;

				// Get the display size
				int displayW = getMeasuredWidth();
				int displayH = getMeasuredHeight();

				// Calculate the translate borders with scale
				this.minTranslateX = (int) ((displayW > w) ? displayW / 2 - w / 2.f : displayW - w);
				this.maxTranslateX = (displayW > w) ? (int) (displayW / 2 - w / 2.f) : 0;
				this.minTranslateY = (int) ((displayH > h) ? displayH / 2 - h / 2.f : displayH - h);
				this.maxTranslateY = (displayH > h) ? (int) (displayH / 2 - h / 2.f) : 0;
			}
		}

		/**
		 * Sets the bitmap to reuse unloads the older one, and loads this one.
		 * 
		 * @param path
		 *            The new bitmap path
		 */
		public void setClipPath(String path)
		{
			// Reuse releases the previous bitmap, so an unloaded-bitmap error may follow;
			// onInvalidBitmap ignores that case.
			this.bitmapWrapper.reuse(path);
			this.bitmapWrapper.load();
		}

		/**
		 * Forces the {@link ZoomableImageView} to fit the image to the view.
		 */
		public void fitToScreen()
		{
			if (this.bitmapWrapper.loaded())
			{
				// Get screen & bitmap sizes
				int displayW = getMeasuredWidth();
				int displayH = getMeasuredHeight();
				// Any later use of get() assumes loaded() is true, so the scroll-range overrides
				// depend on a bitmap being present.
				int w = this.bitmapWrapper.get().getWidth();
				int h = this.bitmapWrapper.get().getHeight();

				// Scale
				float sX = displayW / (float) w;
				// Example: a 1600x1200 bitmap in an 800x1000 view gives sX 0.5 and sY about 0.83.
				float sY = displayH / (float) h;

				float scale = Math.min(sX, sY); // Fit to the smallest side
				// An image that already fits the view is never shown enlarged at minimum zoom.
				// Otherwise the smaller ratio fits the whole image on screen (0.5 in the example
				// above).
				this.minScale = (w <= displayW && h <= displayH) ? 1.f : scale; // Set
																				// min
																				// scale
				this.maxScale = Math.max(sX, sY) * 2.f; // Set max scale,
														// arbitrary value

				// Update the bounds first
				updateBounds(this.minScale, this.minScale);

				// Compute the translation to center the bitmap on screen
				Matrix m = getImageMatrix();
				m.setScale(this.minScale, this.minScale);
				float translateX = displayW / 2 - this.minScale * w / 2.f;
				float translateY = displayH / 2 - this.minScale * h / 2.f;
				// The translation is truncated to whole pixels, which keeps it inside the integer
				// bounds that updateBounds computed.
				m.postTranslate((int) translateX, (int) translateY);

				// Sets the new matrix
				setImageMatrix(m);
			}
		}

		/**
		 * Computes positions in case of fling
		 * 
		 * @see android.widget.ImageView#computeScroll()
		 */
		@Override
		public void computeScroll()
		{
			super.computeScroll();
			if (this.scroller.computeScrollOffset())
			{
				Matrix m = getImageMatrix();
				// The scale is kept from the last matrix values and only the translation follows
				// the scroller, so a fling never changes the zoom.
				m.setScale(this.matrixValues[0], this.matrixValues[4]);
				m.postTranslate(this.scroller.getCurrX(), this.scroller.getCurrY());
				setImageMatrix(m);
				invalidate();
			}
		}

		/**
		 * Stops the {@code scroller} if it's scrolling when a new touch is
		 * detected.
		 * 
		 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
		 */
		@Override
		public boolean onDown(MotionEvent e)
		{
			if (!this.scroller.isFinished())
			{
				// Touching the screen stops a running fling at once, so the next drag starts from
				// the current position.
				this.scroller.forceFinished(true);
			}
			// Returning true is what lets the gesture detector go on to report scrolls and flings
			// for this touch.
			return true;
		}

		/**
		 * Prepares the scroller to fling.
		 * 
		 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent,
		 *      android.view.MotionEvent, float, float)
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// Setup the scroller
			this.scroller.fling((int) this.matrixValues[Matrix.MTRANS_X], (int) this.matrixValues[Matrix.MTRANS_Y], (int) (velocityX), (int) (velocityY), this.minTranslateX, this.maxTranslateX, this.minTranslateY, this.maxTranslateY);

			// The fling itself is only set up here; each frame is applied in computeScroll, which
			// the invalidate below triggers.
			awakenScrollBars();
			invalidate();

			return true;
		}

		/**
		 * Launched when there's an error during the bitmap loading it can be
		 * because the bitmap is unloaded.
		 * 
		 * No need to close the activity in that case.
		 * 
		 * @see com.ralvavan.utils.media.BitmapWrapper.BitmapWrapperListener#onInvalidBitmap(com.ralvavan.utils.media.BitmapWrapper,
		 *      java.lang.Throwable)
		 */
		@Override
		public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable exception)
		{
			// An unloaded-bitmap error comes from reuse or release and is expected; any other
			// failure closes the activity.
			if (!(exception instanceof BitmapWrapper.BitmapUnloadedException))
			{
				Log.e("ClipDetailActivity", "Couldn't load clip:");
				exception.printStackTrace();
				finish();
			}
		}

		/**
		 * When the layout changes fit the bitmap to the new screen
		 * 
		 * @see android.widget.ImageView#onLayout(boolean, int, int, int, int)
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom)
		{
			// Update in the case of rotation
			super.onLayout(changed, left, top, right, bottom);
			// If changed fit the image
			if (changed)
				fitToScreen();
		}

		/**
		 * Computes the new scale factor
		 * 
		 * Also used to clip the bitmap
		 * 
		 * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScale(android.view.ScaleGestureDetector)
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// Clip the scale factor
			float sX = Math.max(this.minScale, Math.min(this.matrixValues[Matrix.MSCALE_X] * detector.getScaleFactor(), this.maxScale));
			// Both factors are clamped to the range from minScale to maxScale, using the same
			// factor on each axis.
			float sY = Math.max(this.minScale, Math.min(this.matrixValues[Matrix.MSCALE_Y] * detector.getScaleFactor(), this.maxScale));

			// The scale is only updated if both scale factors change (they
			// don't when clipped).
			if (this.matrixValues[Matrix.MSCALE_X] != sX && this.matrixValues[Matrix.MSCALE_Y] != sY)
			{
				// Update bounds since they depend on the scale
				updateBounds(sX, sY);
				Matrix m = getImageMatrix();
				// The unclamped factor is applied around the focus point; setImageMatrix then
				// clamps the scale and translation again.
				m.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(m);

				// matrixValues already holds the new scale here, because setImageMatrix refreshed
				// it.
				float w = this.bitmapWrapper.get().getWidth() * this.matrixValues[Matrix.MSCALE_X];
				float h = this.bitmapWrapper.get().getHeight() * this.matrixValues[Matrix.MSCALE_Y];

				// Set the bars visible if necessary.
				if (w > getMeasuredWidth() && !isHorizontalScrollBarEnabled())
					setHorizontalScrollBarEnabled(true);
				if (h > getMeasuredHeight() && !isVerticalScrollBarEnabled())
					setVerticalScrollBarEnabled(true);

				invalidate();
			}

			// The image will at least be displayed, we've awaken its screen and
			// vertical bars
			awakenScrollBars();

			return true;
		}

		/**
		 * Translates the view accord to the finger movement
		 * 
		 * Is clipped by {@link ClipDetailActivity.ZoomableImageView#updateBounds(float, float)}
		 * and setMatrix
		 * 
		 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent,
		 *      android.view.MotionEvent, float, float)
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			Matrix m = getImageMatrix();
			// The gesture distances are last minus current, hence the negation. Going past the
			// bounds is handled by the clamp in setImageMatrix.
			m.postTranslate(-distanceX, -distanceY);
			setImageMatrix(m);

			awakenScrollBars();

			invalidate();

			return true;
		}

		/**
		 * Forwards the <i>MotionEvent</i> to the {@code gestureDetector} and
		 * {@code scaleDetector}
		 * 
		 * @see android.widget.ImageView#onTouchEvent(android.view.MotionEvent)
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Handle scale first if in progress
			boolean scaleHandled = this.scaleDetector.onTouchEvent(event);
			// If a scale is in progress, its result alone decides whether the event is consumed.
			boolean gestureHandled = scaleHandled;

			// Gesture detector started only if no scaling is in progress
			if (!this.scaleDetector.isInProgress())
			{
				gestureHandled = this.gestureDetector.onTouchEvent(event);
			}

			// When neither detector consumes the event, the default ImageView handling runs.
			return gestureHandled || super.onTouchEvent(event);
		}

		/**
		 * Sets the loaded bitmap to this view and fits it to the screen.
		 * 
		 * @see com.ralvavan.utils.media.BitmapWrapper.BitmapWrapperListener#onValidBitmap(com.ralvavan.utils.media.BitmapWrapper,
		 *      android.graphics.Bitmap)
		 */
		@Override
		public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap)
		{
			setImageBitmap(bitmap);
			// Fitting needs both the bitmap size and the measured view size. If the view is not
			// measured yet, onLayout fits it again later.
			fitToScreen();
		}

		/**
		 * Translations / scale clipping forcing
		 * 
		 * @see android.widget.ImageView#setImageMatrix(android.graphics.Matrix)
		 */
		@Override
		public void setImageMatrix(Matrix matrix)
		{
			// Every matrix change goes through this override, so the translation and scale limits
			// hold on every path, including super calls made by ImageView.
			matrix.getValues(this.matrixValues);

			// Clip borders
			int clipX = (int) Math.max(this.minTranslateX, Math.min(this.matrixValues[Matrix.MTRANS_X], this.maxTranslateX));
			int clipY = (int) Math.max(this.minTranslateY, Math.min(this.matrixValues[Matrix.MTRANS_Y], this.maxTranslateY));

			float clipScaleX = Math.max(this.minScale, Math.min(this.matrixValues[Matrix.MSCALE_X], this.maxScale));
			float clipScaleY = Math.max(this.minScale, Math.min(this.matrixValues[Matrix.MSCALE_Y], this.maxScale));

			// getImageMatrix returns the view's current matrix, which is reset here with setScale
			// before the clamped translation is added.
			Matrix clippedMatrix = getImageMatrix();
			clippedMatrix.setScale(clipScaleX, clipScaleY);
			clippedMatrix.postTranslate(clipX, clipY);

			super.setImageMatrix(clippedMatrix);
			// The values are read back from the caller's unclamped matrix, so matrixValues can
			// differ from the clamped matrix that was actually applied.
			matrix.getValues(this.matrixValues);
		}

		/**
		 * Scroll bars computing:
		 * 
		 * <p>
		 * Computes the visible horizontal range
		 * </p>
		 * 
		 * @see android.view.View#computeHorizontalScrollExtent()
		 */
		@Override
		protected int computeHorizontalScrollExtent()
		{
			return getMeasuredWidth();
		}

		/**
		 * Scroll bars computing:
		 * 
		 * <p>
		 * Computes the horizontal offset in the drawing of the horizontal
		 * position
		 * </p>
		 * 
		 * @see android.view.View#computeHorizontalScrollOffset()
		 */
		@Override
		protected int computeHorizontalScrollOffset()
		{
			// The translation is 0 or negative once the image is wider than the view, so its
			// absolute value is the scroll offset.
			return (int) Math.abs(this.matrixValues[Matrix.MTRANS_X]);
		}

		/**
		 * Scroll bars computing:
		 * 
		 * <p>
		 * Computes the horizontal bounds
		 * </p>
		 * 
		 * @see android.view.View#computeHorizontalScrollRange()
		 */
		@Override
		protected int computeHorizontalScrollRange()
		{
			// This calls get() without checking loaded(), so it relies on a bitmap being present
			// whenever scroll bars are computed.
			return (int) (this.bitmapWrapper.get().getWidth() * this.matrixValues[Matrix.MSCALE_X]);
		}

		/**
		 * Scroll bars computing:
		 * 
		 * <p>
		 * Computes the <i>scrollBar</i> height visible
		 * </p>
		 * 
		 * @see android.view.View#computeVerticalScrollExtent()
		 */
		@Override
		protected int computeVerticalScrollExtent()
		{
			return getMeasuredHeight();
		}

		/**
		 * Scroll bars computing:
		 * 
		 * <p>
		 * Computes the vertical offset of the <i>scrollBar</i> position
		 * </p>
		 * 
		 * @see android.view.View#computeVerticalScrollOffset()
		 * 
		 * @return
		 */
		@Override
		protected int computeVerticalScrollOffset()
		{
			return (int) Math.abs(this.matrixValues[Matrix.MTRANS_Y]);
		}

		/**
		 * Scroll bars computing:
		 * 
		 * <p>
		 * Computes the vertical bounds
		 * </p>
		 * 
		 * @see android.view.View#computeVerticalScrollRange()
		 * 
		 * @return
		 */
		@Override
		protected int computeVerticalScrollRange()
		{
			return (int) (this.bitmapWrapper.get().getHeight() * this.matrixValues[Matrix.MSCALE_Y]);
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			// Unused
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Returning true accepts every pinch, so the detector keeps sending onScale calls.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
			// Unused
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
			// Unused
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// Unused
			return false;
		}
	}

	protected String clipPath;

	// Display layout components
	protected ZoomableImageView imageView;
	protected ClippingClip clip;

	/**
	 * Builds and adds the in-core layout
	 */
	private void buildLayout()
	{
		// ImageView
		this.imageView = new ZoomableImageView(this);
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.f);
		this.imageView.setLayoutParams(imageViewParams);
		// This starts the asynchronous load before the view is attached; the result is fitted once
		// the view has a size.
		this.imageView.setClipPath(this.clipPath);

		// LinearLayout
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);

		// Menu
		View menuBar = createMenuBar();
		LinearLayout.LayoutParams menuBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.f);
		menuBar.setLayoutParams(menuBarParams);

		// Layouting
		layout.addView(this.imageView);
		layout.addView(menuBar);

		layout.setBackgroundColor(getResources().getColor(ColorRes.clipDetailBackground));

		// Setting content view
		setContentView(layout);
	}

	/**
	 * Retrieve the eXtras from the intent and builds in-core layout
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Retrieves the path in the intent
		Intent intent = getIntent();
		this.clipPath = intent.getStringExtra("ExClipPath");
		this.clip = (ClippingClip) intent.getSerializableExtra("ExClippingClip");
		// A clip passed in the intent takes precedence: its file path replaces the plain path
		// extra.
		if(this.clip != null) this.clipPath = clip.getFilePath();
		if (TextUtils.isEmpty(this.clipPath))
		{
			Log.e("ClipDetailActivity", "EXTRA_CLIPPATH null, empty or not passed in intent");
			// finish() does not return from onCreate, so buildLayout still runs with an empty
			// path.
			finish();
		}

		buildLayout();
	}

	protected View createMenuBar()
	{
		// Menu
		ClippingMenuBarLayout menuBar = ClippingMenuBarLayout.createDefaultMenuBar(ClipDetailActivity.this, this);
		
		// drawable and layout
        Drawable dividerDrawable = getResources().getDrawable(DrawableRes.menuBarDivider);
        menuBar.setDividerDrawable(dividerDrawable);
        menuBar.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        menuBar.setGravity(Gravity.CENTER);
		menuBar.setPadding(Pixels.toPixels(7), Pixels.toPixels(7), Pixels.toPixels(7), Pixels.toPixels(7));
		menuBar.setBackgroundColor(getResources().getColor(ColorRes.menuBarBackground));
		// The save button is taken out because the clip is already a stored file.
		menuBar.removeView(DefaultButtonType.TYPE_SAVE_FILE);
		View goToReaderButton = this.createGoToReaderButton();
		// The key "GoToReader" matches the result extra used by the click handler.
		menuBar.addView(goToReaderButton, "GoToReader");
		
		return menuBar;
	}
	
	public View createGoToReaderButton()
	{
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		
		BitmapWrapper clipboardIcon = new BitmapWrapper(this, DrawableRes.goToReaderIcon, new BitmapWrapper.SimpleImageViewProviderListener(imageView));
		// The icon loads asynchronously and the listener puts it into the ImageView when it is
		// ready.
		clipboardIcon.load();
		
		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageViewParams.setMargins(Pixels.toPixels(15), 0, Pixels.toPixels(15), 0);
		
		imageView.setLayoutParams(imageViewParams);
		imageView.setOnClickListener(new View.OnClickListener()
		{

            @Override
        	public void onClick(View v)
        	{
				// Return the clip to the caller with result code 2
				Intent intent = new Intent();
				// clip is null when only a path extra was given, so the caller then receives a
				// null "GoToReader" extra.
				intent.putExtra("GoToReader", clip);
				setResult(2, intent);
				finish();  
        	}
		});
		
		
		return imageView;
	}
	

	@Override
	public String getShareBody(DefaultButtonType defaultButtonType)
	{
		return null;
	}

	@Override
	public File onTakePicture(DefaultButtonType defaultButtonType)
	{
		// Sharing uses the clip file on disk as the picture to send.
		return new File(this.clipPath);
	}

	@Override
	public String getShareSubject(DefaultButtonType defaultButtonType)
	{
		return null;
	}

	@Override
	public String getShareUrl(DefaultButtonType defaultButtonType)
	{
		return null;
	}
}
