/*
 * Renders one cell of the page grid: a shadowed thumbnail of a page or spread, a title bar with
 * page labels, annotation-count badges and reading markers for the left and right page, and a
 * loading overlay placed over the drawn page. updateModel binds a PageItem, shows a tinted
 * placeholder sized from the page bitmaps, refreshes the indicators and title colours, and
 * schedules startLoading 500 ms later. startLoading runs a LoadImageTask that builds the preview
 * off the main thread, and its onPostExecute sets the thumbnail and calls layoutPage to position
 * the overlay. The static currentPageId, set by the activity, decides which cell gets the selected
 * background.
 */
package com.ralvavan.dp.reader.gui.pelnonix.matriceview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageRange;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.widgets.imageview.AQImageView;

import app.widget.bitmap.BitmapOverlayDecorator;

import java.util.ArrayList;
import java.util.List;

import app.reader.stats.ResourceIds;
import app.reader.stats.ViewIds;
import app.reader.stats.LayoutIds;

import overlay.PageLoadingView;

import view.utils.Pixels;
import view.utils.ViewUtils;

@SuppressWarnings("deprecation")
public class MatricePageGridItem extends FrameLayout implements IGenItemObserver<MatriceViewActivity.PageItem>
{
	/**
	 * Shared by every cell: assigned by MatriceViewActivity.selectArticle and compared with each
	 * bound page's id in updateModel to pick the highlighted background.
	 */
	public static String currentPageId = "";
	/**
	 * Shadow width in pixels passed to BitmapUtils.addShadow; layoutPage scales it to take the
	 * shadow out of the overlay's size.
	 */
	private static int shadowRadius = 12;
	
	/**
	 * Shared by all cells and built lazily by the first cell constructed, with that cell's
	 * context.
	 */
	private static BitmapOverlayDecorator pageRendererDefault;
	private static BitmapOverlayDecorator pageRendererFlipped;
	private static BitmapOverlayDecorator pageRendererBoth;
	
	protected AQImageView thumbnailView;
	
	private MatriceViewActivity.PageItem item;
	protected LinearLayout container;
	protected TextView titleView;
	protected View leftBadge;
	protected TextView leftCountText;
	protected View rightBadge;
	protected TextView rightCountText;
	/**
	 * Container padding in pixels (12 and 6 dp), also used as the overlay's base margins because
	 * the overlay sits in the same FrameLayout.
	 */
	private int horizontalPadding, verticalPadding;
	protected View leftMarker, rightMarker;
	

	private PageLoadingView pageView;

	/**
	 * initViews reads the static MatriceViewActivity.columnWidth, so it must be set before any
	 * cell is constructed.
	 */
	public MatricePageGridItem(Context context)
	{
		super(context);
		initRenderers();
		initViews();
	}

	/**
	 * Requires a bound item whose page has at least one location; the first location drives the
	 * left indicators and the second, if present, the right ones. Markers use INVISIBLE so the
	 * title bar keeps its layout, while badges and counts use GONE and free their space.
	 */
	private void updateIndicators()
	{
		ReaderLocation[] locations = item.page.getLocationArray();
		Object tocLocationLeft = item.document.getReadingData().getReadingMarker(locations[0]);
		if (tocLocationLeft != null)
			leftMarker.setVisibility(View.VISIBLE);
		else
			leftMarker.setVisibility(View.INVISIBLE);
		
		Object tocLocationRight = (locations.length > 1) ? item.document.getReadingData().getReadingMarker(locations[1]) : null;
		if (tocLocationRight != null)
			rightMarker.setVisibility(View.VISIBLE);
		else
			rightMarker.setVisibility(View.INVISIBLE);
		
		List<IAnnotation> leftAnnotations = item.document.getReadingData().getAnnotations(locations[0]);
		// A null or empty list hides the badge; three annotations, for example, show the text 3.
		if (leftAnnotations != null && leftAnnotations.size() > 0)
		{
			leftBadge.setVisibility(View.VISIBLE);
			leftCountText.setVisibility(View.VISIBLE);
			leftCountText.setText(Integer.toString(leftAnnotations.size()));
		}
		else
		{
			leftBadge.setVisibility(View.GONE);
			leftCountText.setVisibility(View.GONE);
		}

		// A single page has one location, so the right badge stays hidden.
		List<IAnnotation> rightAnnotations = null;
		if (locations.length > 1)
			rightAnnotations = item.document.getReadingData().getAnnotations(locations[1]);

		if (rightAnnotations != null && rightAnnotations.size() > 0)
		{
			rightBadge.setVisibility(View.VISIBLE);
			rightCountText.setVisibility(View.VISIBLE);
			rightCountText.setText(Integer.toString(rightAnnotations.size()));
		}
		else
		{
			rightCountText.setVisibility(View.GONE);
			rightBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a 100-pixel-wide translucent bitmap with the aspect ratio sizes[0] by sizes[1]: for
	 * {200, 300} the scale is 0.667 and the height 150. Returns null when either size is zero or
	 * negative.
	 */
	public static Bitmap createPlaceholder(Context context, int[] sizes)
	{
		int width = 100;
		int height = 0;
		Bitmap bitmap = null;
		if (sizes[0] > 0 && sizes[1] > 0)
		{
			float scale = (float) sizes[0] / (float) sizes[1];
			height = (int) (width / scale);
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			canvas.drawColor(Color.argb(65, 16, 27, 35));
		}
		return bitmap;
	}

	/**
	 * Each decorator is created only while its static field is null, so later cells reuse the
	 * first instances.
	 */
	private void initRenderers()
	{
		if (pageRendererDefault == null)
			pageRendererDefault = new BitmapOverlayDecorator(getContext(), ResourceIds.pageDecorationFirst, ResourceIds.pageDecorationSecond, true, false);
		if (pageRendererFlipped == null)
			pageRendererFlipped = new BitmapOverlayDecorator(getContext(), ResourceIds.pageDecorationFirst, ResourceIds.pageDecorationSecond, false, true);
		if (pageRendererBoth == null)
			pageRendererBoth = new BitmapOverlayDecorator(getContext(), ResourceIds.pageDecorationFirst, ResourceIds.pageDecorationSecond, true, true);
	}

	/**
	 * Fits a width-by-height image into the measured thumbnail as FIT_CENTER does, then trims the
	 * shadow so the overlay covers only the page. For a 200x300 image in a 160x180 frame,
	 * newHeight is 240, above 180, so the first branch runs: shadowOffset is 120/200*12 = 7.2,
	 * width (int)(120-7.2+1) = 113, height (int)(180-7.2+1) = 173. The thumbnail must already be
	 * measured.
	 */
	private void layoutPage(float width, float height)
	{
		float frameWidth = thumbnailView.getMeasuredWidth();
		float frameHeight = thumbnailView.getMeasuredHeight();
		float heightWidthRatio = width / height;
		float newWidth = heightWidthRatio * frameHeight;
		float newHeight = (height / width) * frameWidth;
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pageView.getLayoutParams();
		// Taller than the frame means height limits the fit and the image is centred horizontally;
		// otherwise width limits it and it is centred vertically.
		if (newHeight > frameHeight)
		{
			// The shadow is scaled by the same factor that maps image pixels to frame pixels.
			float shadowOffset = (newWidth / width) * (float) shadowRadius;

			params.width = (int) (newWidth - shadowOffset + 1);
			params.height = (int) (frameHeight - ((frameHeight / height) * (float) shadowRadius) + 1);
			params.topMargin = verticalPadding;
			params.leftMargin = (int) (horizontalPadding + ((frameWidth - newWidth) / 2) + shadowOffset + 1);
		}
		else
		{
			float shadowOffset = (frameWidth / width) * (float) shadowRadius;

			params.width = (int) (frameWidth - shadowOffset + 1);
			params.height = (int) (newHeight - ((newHeight / height) * (float) shadowRadius) + 1);
			params.topMargin = (int) (verticalPadding + ((frameHeight - newHeight) / 2) + 1);
			params.leftMargin = (int) (horizontalPadding + shadowOffset + 1);
		}
		pageView.setLayoutParams(params);
		pageView.requestLayout();
		pageView.setVisibility(View.VISIBLE);
	}

	/**
	 * The overlay is added after the container so the FrameLayout draws it on top of the
	 * thumbnail.
	 */
	protected void initViews()
	{
		container = new LinearLayout(getContext());
		container.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, MatriceViewActivity.columnWidth));
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundResource(ResourceIds.gridItemBackground);
		horizontalPadding = Pixels.toPixels(12);
		verticalPadding = Pixels.toPixels(6);
		container.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		container.setGravity(Gravity.CENTER_HORIZONTAL);

		thumbnailView = new AQImageView(getContext());
		thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The thumbnail takes the column height minus 40 dp, leaving room for the title bar.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MatriceViewActivity.columnWidth - Pixels.toPixels(40));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		thumbnailView.setLayoutParams(params);

		RelativeLayout titleBar = (RelativeLayout) LayoutInflater.from(getContext()).inflate(LayoutIds.matriceItemTitleBar, null);
		titleView = (TextView) titleBar.findViewById(ViewIds.pageTitle);
		int colorPressed = Color.LTGRAY;
		int colorFocused = Color.WHITE;
		// ColorStateList takes the first matching entry, so the pressed state comes first and the
		// empty state set matches everything else.
		ColorStateList colors = new ColorStateList(new int[][] {  new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { colorPressed, colorFocused });
		titleView.setTextColor(colors);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.toPixels(28));

		// Left/right annotation badges and reading markers
		leftBadge = titleBar.findViewById(ViewIds.leftAnnotationBadge);
		leftMarker = titleBar.findViewById(ViewIds.leftMarker);
		leftCountText = (TextView) titleBar.findViewById(ViewIds.leftAnnotationCount);
		rightBadge = titleBar.findViewById(ViewIds.rightAnnotationBadge);
		rightMarker = titleBar.findViewById(ViewIds.rightMarker);
		rightCountText = (TextView) titleBar.findViewById(ViewIds.rightAnnotationCount);
		
		container.addView(thumbnailView);
		container.addView(titleBar);

		// Starts invisible with no indeterminate spinner and progress reset; layoutPage shows it
		// once a thumbnail has loaded.
		pageView = new PageLoadingView(getContext(), false);
		pageView.setVisibility(View.INVISIBLE);
		pageView.removeIndeterminate();
		pageView.resetProgress();
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		frameParams.setMargins(horizontalPadding, verticalPadding, 0, 0);
		pageView.setLayoutParams(frameParams);

		this.addView(container);
		this.addView(pageView);
	}

	public class LoadImageTask extends AsyncTask<Object, Void, Bitmap>
	{
		/**
		 * Set on the main thread when the cell is rebound; the background work still runs, but
		 * onPostExecute discards the result.
		 */
		private boolean cancelled = false;

		@Override
		protected Bitmap doInBackground(Object... params)
		{
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < params.length; i++)
			{
				list.add((String) params[i]);
			}
			// Concatenates the pages of a spread into one preview with a 160 dp size hint; a null
			// preview gives a null result.
			Bitmap bitmap = SpreadHelper.concatPreview(list, new PageRange(PageRange.NONE, Pixels.toPixels(160), true));
			Bitmap result = null;
			if (bitmap != null)
			{
				result = BitmapUtils.addShadow(bitmap, shadowRadius, Color.argb(192, 0, 0, 0));
				// The unshadowed bitmap is recycled; only the shadowed result reaches the UI.
				bitmap.recycle();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			if (result != null)
			{
				// A result for a cell that has since been rebound is recycled rather than shown,
				// so it cannot replace the newer page's thumbnail.
				if (!cancelled)
				{
					thumbnailView.setImageBitmap(result);
					layoutPage(result.getWidth(), result.getHeight());
				}
				else
				{
					result.recycle();
				}
			}
		}

		public void markCancelled()
		{
			cancelled = true;
		}
	}

	private LoadImageTask loadTask;
	/**
	 * Runs reloadRunnable; updateModel removes any pending post before posting again, which
	 * debounces loading.
	 */
	protected Handler handler = SafeHandler.getInstance().createHandler();
	private Runnable reloadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			startLoading();
		}
	};

	/**
	 * Requires a bound item; each page of the group becomes one String argument, and the new task
	 * replaces loadTask so only the latest can be marked cancelled.
	 */
	public void startLoading()
	{
		List<String> pageList = SpreadHelper.splitPages(this.item.page.getGroup());
		loadTask = new LoadImageTask();
		loadTask.execute(pageList.toArray());
	}

	/**
	 * Runs on every bind, including when a recycled cell gets a new item; during fast scrolling
	 * only cells that stay bound for 500 ms start loading.
	 */
	@Override
	public void updateModel(MatriceViewActivity.PageItem item)
	{
		this.item = item;
		Page page = item.page;
		List<String> pageList = SpreadHelper.splitPages(page.getGroup());
		// The activity mirrors the whole grid for right-to-left reading; rotating the cell by the
		// same 180 degrees makes its content read normally again.
		if (this.item.rightToLeft)
		{
			this.setRotationY(180);
		}
		if (loadTask != null)
		{
			loadTask.markCancelled();
		}
		pageView.setVisibility(View.INVISIBLE);
		handler.removeCallbacks(reloadRunnable);
		handler.postDelayed(reloadRunnable, 500);
		
		pageView.setModel(page);
		pageView.setVisibility(View.GONE);

		// The placeholder shape comes from the summed page sizes, so the cell has its final aspect
		// ratio before the thumbnail arrives.
		int[] sizes = SpreadHelper.sumBitmapSizes(pageList);
		Bitmap placeholder = createPlaceholder(getContext(), sizes);
		thumbnailView.setImageBitmap(placeholder);
		requestLayout();

		updateIndicators();
		List<String> titleMap = SpreadHelper.getPageLabelList(page);
		String title = "";
		// Two labels, as for a spread, become left | right with toArray supplying both format
		// arguments; one label is used as is; any other count leaves the title empty.
		if (titleMap.size() == 2)
		{
			title = String.format("%s | %s", titleMap.toArray());
		}
		else if (titleMap.size() == 1)
		{
			title = titleMap.get(0);
		}
		else
		{
			title = "";
		}
		titleView.setText(title);
		int colorPressed = item.background.getTextColor();
		int colorFocused = item.background.getTextSize();
		ColorStateList colors = new ColorStateList(new int[][] {  new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { colorPressed, colorFocused });
		titleView.setTextColor(colors);
		int colorSelected = item.background.getIconResource();
		// The current page gets a solid colour from getIconResource, but only when that value is
		// not -1.
		if (currentPageId.equals(page.getPageId()) && colorSelected != -1)
		{
			container.setBackgroundColor(colorSelected);
		}
		else
		{
			if (item.background.getIconResource() != -1)
			{
				// Other cells show that colour only while pressed or selected and are transparent
				// otherwise; the wildcard must come last because StateListDrawable uses the first
				// matching state.
				StateListDrawable stateDrawable = new StateListDrawable();
				stateDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(colorSelected));
				stateDrawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(colorSelected));
				stateDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
				ViewUtils.applyBackground(container, stateDrawable);
			}
			else
			{
				container.setBackgroundResource(ResourceIds.gridItemBackground);
			}
		}
	}
}
