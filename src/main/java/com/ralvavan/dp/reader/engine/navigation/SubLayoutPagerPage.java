/*
 * Pager page that hosts a SubLayoutContainer, draws its own scroll bars above it, and works out
 * which named layout element is active from the scroll position. onSizeChanged sets the bars'
 * limits and, on the first non-zero size or after an unload, fits the container and posts a
 * relayout. Each container bounds update calls updateScrollBars, which resizes and moves the bars
 * and then builds or refreshes the element index. onElementsIndexed turns element bounds into
 * scroll ranges, which findActiveElement searches. The scroll axis follows the ScrollPage's
 * vertical flag, so page must be a ScrollPage.
 */
package com.ralvavan.dp.reader.engine.navigation;

import app.reader.stats.ReaderOptions;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.ScrollPage;
import com.ralvavan.utils.drawable.ScrollBarDrawable;
import app.reader.layout.OrderedLayoutElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class SubLayoutPagerPage extends LayoutPagerPage
{
	private ITouchEventWell touchEventWell;

	// Used to draw custom scroll bars instead of Android default ones
	private ScrollBarDrawable horizontalScrollBar;
	private ScrollBarDrawable verticalScrollBar;

	// True if the scroll bar will be drawn.
	private boolean showScrollBar;

	// If this is set to true, scroll bars are always shown
	private boolean alwaysShowScrollBar;

	// Used to mutualize scroll bar invalidations
	private Drawable.Callback scrollBarCallback;

	// Used to keep track of the layout time (see needsLayout)
	private boolean pendingLayout = true;

	// If true, onSizeChanged has been called since the last scroll bar size update.
	private boolean sizeChanged = false;

	/**
	 * Reused buffer filled by filterElementsByKey. Each call clears it, so a returned list is only
	 * valid until the next call.
	 */
	private ArrayList<OrderedLayoutElement> visibleElements;

	// If true, a layout must be performed on the next size change
	private boolean needsLayout = false;

	public SubLayoutPagerPage(Context context, ITouchEventWell eventWell)
	{
		super(context);
		this.touchEventWell = eventWell;

		// overlayFactory is static, so this clears it for every LayoutPagerPage, not only this
		// one.
		LayoutPagerPage.overlayFactory = null;
		showScrollBar = true;
		alwaysShowScrollBar = false;

		// ViewGroups skip their own drawing by default; this is needed for draw() to run and paint
		// the scroll bars.
		setWillNotDraw(false);
		// Shared by both bars. A bar asking to be redrawn invalidates the whole page, but only
		// while scroll bars are shown.
		scrollBarCallback = new Drawable.Callback() {

			@Override
			public void invalidateDrawable(Drawable who)
			{
				if (showScrollBar)
					invalidate();
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when)
			{
				// Do nothing
			}

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what)
			{
				// Do nothing
			}
		};

		horizontalScrollBar = new ScrollBarDrawable(getContext(), false);
		horizontalScrollBar.shownAtStart(false);
		horizontalScrollBar.setCallback(scrollBarCallback);

		verticalScrollBar = new ScrollBarDrawable(getContext(), true);
		verticalScrollBar.shownAtStart(false);
		verticalScrollBar.setCallback(scrollBarCallback);

		visibleElements = new ArrayList<OrderedLayoutElement>();

		initContainer();
		setAlwaysShowScrollBar(alwaysShowScrollBar);
	}

	private ArrayList<OrderedLayoutElement> filterElementsByKey(String key)
	{
		ArrayList<OrderedLayoutElement> listElements = layoutElementsByName.get(key);
		visibleElements.clear();

		for (OrderedLayoutElement orderedLayoutElement : listElements)
		{
			if (orderedLayoutElement.hasVisibleRect() )
			{
				visibleElements.add(orderedLayoutElement);
			}
		}
		return visibleElements;
	}

	@Override
	protected OrderedLayoutElement findActiveElement(String name)
	{
		// The position is the negated container origin on the scroll axis, divided by the scale to
		// give unscaled units; for example, origin.y -600 at scale 2 gives 300.
		int scrollPosition = (int) -layoutContainer.getBounds().origin.y;
		double currentPosition = (int) -layoutContainer.getBounds().origin.x;
		currentPosition = ((ScrollPage) page).isVerticalScroll() ? scrollPosition : currentPosition;
		currentPosition = currentPosition / layoutContainer.getScale();

		ArrayList<OrderedLayoutElement> elements = filterElementsByKey(name);

		OrderedLayoutElement activeElement = null;

		// A single visible element is active at any position. Otherwise the first element whose
		// start-to-end range contains the position wins, and null means none does.
		if (elements.size() == 1)
			activeElement = elements.get(0);

		for (int i=0;i<elements.size() && activeElement == null; i++)
		{
			if (elements.get(i).getStartPosition() <= currentPosition && elements.get(i).getEndPosition() >= currentPosition)
			{
				activeElement = elements.get(i);
			}
		}
		return activeElement;
	}

	private void updateScrollBarSizes(Constants.Rect contentBounds)
	{
		if (contentBounds.size.width <= 0 || contentBounds.size.height <= 0)
			return;

		if (horizontalScrollBar != null)
		{
			// Bar length is the viewport squared over the content: an 800-wide page over 3200-wide
			// content gives 800 / 3200 * 800 = 200 pixels, with 0.5 added to round.
			double scaleFactorHorizontal = getWidth() * 1.0f / contentBounds.size.width;

			horizontalScrollBar.setSize((int) (scaleFactorHorizontal * getWidth() + 0.5));
		}

		if (verticalScrollBar != null)
		{
			double scaleFactorVertical = getHeight() * 1.0f / contentBounds.size.height;
			verticalScrollBar.setSize((int) (scaleFactorVertical * getHeight() + 0.5));
		}
	}

	@Override
	public void load()
	{
		// load performs the layout itself, so a layout queued by unload is no longer needed.
		needsLayout = false;
		layoutContainer.load(true);
	}

	/* Initializes the SubLayoutContainer */
	@Override
	public void initContainer()
	{
		layoutContainer = new SubLayoutContainer(getContext(), touchEventWell);
		layoutContainer.addLayoutListener(this);
		addView(layoutContainer);

	}

	@Override
	public void draw(Canvas canvas)
	{
		// Scroll bars are drawn above (foreground)
		if (showScrollBar)
		{
			// Saving and restoring around the children's drawing keeps canvas changes they leave
			// behind from reaching the bars, which are drawn last so that they sit on top.
			canvas.save();
			super.draw(canvas);
			canvas.restore();
			drawScrollBars(canvas);
		}
		else
		{
			super.draw(canvas);
		}
	}

	@Override
	public void unload(EdgeSide p_state)
	{
		super.unload(p_state);
		// mark the layout as "needing layout pending", it will be performed
		// upon the next onSizeChanged() call
		needsLayout = true;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		horizontalScrollBar.setMaxRight(getWidth());
		horizontalScrollBar.setMaxBottom(getHeight());
		verticalScrollBar.setMaxRight(getWidth());
		verticalScrollBar.setMaxBottom(getHeight());

		sizeChanged = true;

		// Parent bounds follow every size change, but the fit below runs only when both sizes are
		// non-zero and a layout is pending from construction or was requested by unload.
		layoutContainer.setParentBounds(new Constants.Rect(0, 0, width, height));

		// First size change: we need to perform a layout
		if (width != 0 && height != 0 && (pendingLayout || needsLayout))
		{
			pendingLayout = false;

			// -- Fit pages to bounds.
			layoutContainer.applyParentBounds(new Constants.Rect(0, 0, width, height));
			layoutContainer.loadPreview(true);

			// The relayout and the step that makes the container visible run in a later handler
			// message, after this size change returns.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					layoutContainer.requestLayout();
					layoutContainer.setVisibility(VISIBLE);
				}
			});
		}
	}

	@Override
	public void onElementsIndexed()
	{		
		int viewPortSize;
		double contentSize;
		if (((ScrollPage) page).isVerticalScroll()){
			viewPortSize = getMeasuredHeight();
			contentSize = layoutContainer.getBounds().size.height;
		}
		else
		{
			viewPortSize = getMeasuredWidth();
			contentSize = layoutContainer.getBounds().size.width;
		}

		// Scroll space is content minus viewport along the scroll axis, and ratio maps a scroll
		// offset back to content units. Example: content 3000 and viewport 1000 give a scroll
		// space of 2000 and a ratio of 1.5.
		int totalScrollSpaceTemp = (int) contentSize - viewPortSize;

		int totalScrollSpace = totalScrollSpaceTemp;
		double ratio = (contentSize/ (double) totalScrollSpace);

		// Compute the scroll range of each element
		Enumeration<String> layoutElements = layoutElementsByName.keys();
		while (layoutElements.hasMoreElements())
		{
			String key = layoutElements.nextElement();
			ArrayList<OrderedLayoutElement> list = layoutElementsByName.get(key);
			for (OrderedLayoutElement orderedLayoutElement : list)
			{
				if (((ScrollPage) page).isVerticalScroll())
				{
					// Setting position for scroll by the top
					orderedLayoutElement.setOrderPosition((int) orderedLayoutElement.getBounds().origin.y);
					// Bounds are mapped from content coordinates to scroll offsets: an element at
					// y 1500 and 300 high, in 3000 of content, gets a range of 1000 to 1200.
					orderedLayoutElement.setStartPosition((int) (orderedLayoutElement.getBounds().origin.y / layoutContainer.getBounds().size.height * totalScrollSpace));
					orderedLayoutElement.setEndPosition((int) ((orderedLayoutElement.getBounds().origin.y + orderedLayoutElement.getBounds().size.height) / layoutContainer.getBounds().size.height * totalScrollSpace));
				}
				else
				{
					// Setting position for scroll by the left
					orderedLayoutElement.setOrderPosition((int) orderedLayoutElement.getBounds().origin.x);
					orderedLayoutElement.setStartPosition((int) (orderedLayoutElement.getBounds().origin.x / layoutContainer.getBounds().size.width * totalScrollSpace));
					orderedLayoutElement.setEndPosition((int) ((orderedLayoutElement.getBounds().origin.x + orderedLayoutElement.getBounds().size.width) / layoutContainer.getBounds().size.width * totalScrollSpace));
				}
			}

			// Elements might arrive unordered, so we must correct the positions of the points.
			Collections.sort(list);

			// Ranges are adjusted pairwise over the sorted list, so a list with one element keeps
			// its computed range.
			for (int i = 0;i+1<list.size();i++) {

				OrderedLayoutElement nextItem = list.get(i + 1);
				OrderedLayoutElement actualItem = list.get(i);
				// If the first element starts within one viewport of the top (start times ratio is
				// below the viewport), its range is extended down to 0.
				if (i == 0 && actualItem.getStartPosition() * ratio < viewPortSize)
				{
					actualItem.setStartPosition(0);
				}

				// If two elements are closer than the viewport, both ranges meet at their middle point
				double scrollSpace = actualItem.getEndPosition() + viewPortSize;
				// With end 1200, next start 1500 and viewport 1000, 2200 > 1500, so both ranges
				// meet at (1200 + 1500) / 2 = 1350.
				if (scrollSpace > nextItem.getStartPosition())
				{
					int newMiddleBoundingPoint = (int) (((actualItem.getEndPosition() + nextItem.getStartPosition()) / 2.0f) + 0.5f);
					actualItem.setEndPosition(newMiddleBoundingPoint);
					nextItem.setStartPosition(newMiddleBoundingPoint);
				}

				// If the last element ends within one viewport of the end of the content, its
				// range is stretched to the full scroll space.
				if (i+2 == list.size() && (contentSize - nextItem.getEndPosition() * ratio) < viewPortSize)
				{
					nextItem.setEndPosition(totalScrollSpace);
				}
			}
		}
	}

	@Override
	public void updateModel(Page p_page)
	{
		super.updateModel(p_page);
		// Reapplied on every model change, so the reader option in force at that time decides.
		setAlwaysShowScrollBar(ReaderOptions.getInstance().isSubLayoutScrollBarAlwaysVisible());
	}

	public void setAlwaysShowScrollBar(boolean alwaysShowScrollBar)
	{
		this.alwaysShowScrollBar = alwaysShowScrollBar;
		horizontalScrollBar.setAlwaysVisible(alwaysShowScrollBar);
		verticalScrollBar.setAlwaysVisible(alwaysShowScrollBar);
	}

	@Override
	public void setFactorScale(double p_factorScale)
	{
		// The finally block turns zoom and the scroll limit back on even if scaling throws; both
		// are off only while the scale is applied.
		try
		{
			layoutContainer.setZoomAllowed(false);
			layoutContainer.disableScrollLimit();
			super.setFactorScale(p_factorScale);
		}
		finally
		{
			layoutContainer.setZoomAllowed(true);
			layoutContainer.enableScrollLimit();
		}

	}

	@Override
	public void start()
	{
		super.start();
		needsLayout = false;
	}

	protected void drawScrollBars(Canvas canvas)
	{
		verticalScrollBar.draw(canvas);
		horizontalScrollBar.draw(canvas);
	}

	protected void ensureElementsLoaded()
	{
		// if layoutElementsByName is null, it means that no layout has
		// been loaded yet and no layout elements are available.

		ILayoutPager.ComponentStateType checkedState = layoutContainer.getComponentStateType();
		// Elements are indexed only once the container is Loaded or Started. The index is built
		// once and after that is only refreshed while the container has elements.
		if (checkedState == ILayoutPager.ComponentStateType.Loaded || checkedState == ILayoutPager.ComponentStateType.Started)
		{
			if (layoutElementsByName==null)
			{
				buildElementIndex();

			}

			if (!getLayoutContainer().getLayoutElements().isEmpty() && layoutElementsByName!= null)
			{
				refreshActiveElements();
			}
		}
	}

	@Override
	public void preload(EdgeSide p_edgeSide)
	{
		layoutContainer.preloadWithDirection(p_edgeSide);
	}

	@Override
	public ILayoutPager.ComponentStateType getComponentStateType()
	{
		return layoutContainer.getComponentStateType();
	}

	public void updateScrollBars(Constants.Rect origin)
	{
		// -- Update Scroll bars length if needed
		if (!horizontalScrollBar.isSizeReady() || sizeChanged)
		{
			updateScrollBarSizes(origin);
			sizeChanged = false;
		}

		// -- Update scrollbar position
		if (horizontalScrollBar.getSize() < getWidth())
		{
			int totalScrollSpace = (int) (origin.size.width - getWidth());
			horizontalScrollBar.setCurrentValue((float)-origin.origin.x * 1 / totalScrollSpace, true);
		}
		else
		{
			horizontalScrollBar.hide();
		}

		if (verticalScrollBar.getSize() < getHeight())
		{
			int totalScrollSpace = (int) (origin.size.height - getHeight());
			verticalScrollBar.setCurrentValue((float) -origin.origin.y * 1 / totalScrollSpace, true);
		}
		else
		{
			verticalScrollBar.hide();
		}

		// update the indexed elements
		ensureElementsLoaded();
	}

	public void setShowScrollBar(boolean show) {
		showScrollBar = show;
	}

	public LayoutContainer.OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit()
	{
		return layoutContainer.getOnLayoutContainerScrollPermit();
	}

	@Override
	public void onPagerLayoutChanged(Pager p_source, int p_l, int p_t, int p_r, int p_b, int p_oldl, int p_oldt, int p_oldr)
	{
		super.onPagerLayoutChanged(p_source, p_l, p_t, p_r, p_b, p_oldl, p_oldt, p_oldr);
	}

	public void setOnLayoutContainerScrollPermit(LayoutContainer.OnLayoutContainerScrollPermit p_onLayoutContainerScrollPermit)
	{
		layoutContainer.setOnLayoutContainerScrollPermit(p_onLayoutContainerScrollPermit);
	}
}
