/*
 * Layout container used inside a SubLayoutPagerPage. It is transparent, zoomable up to a scale of
 * 5 and has parallax turned off, and it skips model listeners, background, cover view and preview
 * loading. Its own NavigationEventListener handles events, while the parent touch event well
 * passed to the constructor is kept for callers. Each bounds update is forwarded to the parent
 * page so that its scroll bars and element index follow.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.ScrollPage;

import java.util.List;

public class SubLayoutContainer extends LayoutContainer
{
	protected NavigationEventListener eventWellListener2;

	protected ITouchEventWell parentEventWell;

	public SubLayoutContainer(Context context, ITouchEventWell eventWell)
	{
		super(context);
		this.parentEventWell = eventWell;

		scaleEnabled = true;

		eventWellListener2 = new NavigationEventListener(this);

		m_backgroundColor = Color.TRANSPARENT;

		// Parallax is disabled for sub-layouts
		setActivatedParallaxAnimation(false);
	}

	@Override
	public void updateLayoutBounds()
	{
		super.updateLayoutBounds();
		if (getParent() != null)
		{
			// The parent must be a SubLayoutPagerPage; any other parent makes this cast fail.
			SubLayoutPagerPage subLayout = (SubLayoutPagerPage) getParent();
			subLayout.updateScrollBars(bounds);
		}
	}



	/**
	 * Only a ScrollPage can be fitted whole. Any other page, or a ScrollPage whose ratios pick
	 * neither branch below, goes to fillPage.
	 */
	public void fitLayoutToRect(Constants.Rect pageRect, Constants.Rect viewRect, boolean mayFitPage)
	{
		double pageWidth = pageRect.size.width;
		double pageHeight = pageRect.size.height;

		// Reset the fit scale before fitting
		screenFitScale = 1;

		// Horizontal page in a view wider than the page: fit the whole page
		if (page instanceof ScrollPage)
        {
            // Ratios are rounded to two decimals, so near-equal ratios count as equal and fall
            // through. Example: in a 1024 by 768 view (1.33), a horizontal-scroll page 500 by 768
            // (0.65) is fitted whole, while a 2000 by 768 page (2.60) is filled.
            float l_layoutRatio = Math.round((viewRect.size.width / viewRect.size.height) * 100 ) / 100.0f;
    		float l_pageRatio = Math.round((pageWidth / pageHeight) * 100 ) / 100.0f;


    		if (l_layoutRatio > l_pageRatio)
    		{
    			if (!((ScrollPage)page).isVerticalScroll())
                {
    				fitPageToRect(pageRect, viewRect);
    				return;
    			}
    		}
        }

		// Vertical page in a view narrower than the page: fit the whole page
		if (page instanceof ScrollPage)
        {
            float l_layoutRatio = Math.round((viewRect.size.width / viewRect.size.height) * 100 ) / 100.0f;
    		float l_pageRatio = Math.round((pageWidth / pageHeight) * 100 ) / 100.0f;


    		if (l_layoutRatio < l_pageRatio)
    		{
    			if (((ScrollPage) page).isVerticalScroll())
                {
    				fitPageToRect(pageRect, viewRect);
    				return;
    			}
    		}
        }

		fillPage(pageRect, viewRect, mayFitPage);
	}

	// Fits the page to the current bounds according to its page type
	@Override
	public void updateDisplayMode()
	{
		// -- Store current bounds.
		Constants.Rect currentBounds = bounds;

		// Paddings are zeroed so that fitting starts from none; updatePadding recomputes them
		// afterwards.
		pageVerticalPadding = 0;
		pageHorizontalPadding = 0;

		// The page's PDF index selects the fit: 1 fits by ratio with mayFitPage false, 2 and 4
		// always use fitPageToRect, and any other value fits by ratio with mayFitPage true.
		switch (page.getPageIndexInPdf())
        {
		case 1:
			fitLayoutToRect(new Constants.Rect(0, 0, page.getSize().width, page.getSize().height), currentBounds, false);
			break;
		case 2:
		case 4:
			fitPageToRect(new Constants.Rect(0, 0, page.getSize().width, page.getSize().height), currentBounds);
			break;
		default:
			fitLayoutToRect(new Constants.Rect(0, 0, page.getSize().width, page.getSize().height), currentBounds, true);
		}

		// -- Update paddings for the current bounds.
		updatePadding();
	}

	@Override
	protected void addModelListeners()
	{
		// Do nothing.
	}

	@Override
	protected int getPageIndexForOrientation(Pager pager, ScrollOrientation orientation)
	{
		return page.getPreviewHeight();
	}


	@Override
	protected void notifyLayoutElementsAdded(List<LayoutElement<?>> p_underlyingElements)
	{
		// With no page, nothing is notified. Otherwise the bounds are refreshed so that the
		// parent's scroll bars and element index see the new elements.
		if (page != null)
		{
			super.notifyLayoutElementsAdded(p_underlyingElements);
			updateLayoutBounds();
		}
	}

	@Override
	protected void removeModelListeners()
	{
		// Do nothing.
	}
	
	@Override
	public void updateModel(Page p_page)
	{
		super.updateModel(p_page);
	}
	
	@Override
	protected void setLayoutContainerBackground(Page p_page)
	{
		// Do nothing.
	}
	
	@Override
	public void loadPreview(boolean p_showProgress)
	{		
		// Only makes the preview transparent; no preview is loaded and p_showProgress is not used.
		previewImageView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	protected void addCoverView()
	{
		// Do nothing.
	}

	@Override
	public LayoutContainerEventWellListener getEventWellListener()
	{
		return eventWellListener2;
	}

	@Override
	public double getMaxScale() {
		return 5;
	}

	public ITouchEventWell getParentEventWell() {
		return parentEventWell;
	}

	@Override
	public void refreshElements()
	{
		super.refreshElements();
	}
}
