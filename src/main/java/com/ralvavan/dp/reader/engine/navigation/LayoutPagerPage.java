/*
 * Hosts one page as a FrameLayout holding a LayoutContainer, with an overlay from a shared static
 * factory added on top. updateModel stores the new Page, refreshes the overlay and passes the page
 * to the container. buildElementIndex groups the container's ordered elements by the channel IDs
 * of the page's markers. refreshActiveElements then picks one visible element per channel and runs
 * exit and enter actions when that choice changes. load and unload add and remove the container's
 * event-well listener, and unload also runs exit actions for every active element; most other
 * calls go straight to the container.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.overlay.ILayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.IGenItemObserver;
import app.reader.layout.OrderedLayoutElement;
import overlay.PageOverlay;
import overlay.PageOverlayFactory;
import reel.video.ReelVideoView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * A single page of a pager, hosting a layout container and an optional overlay.
 */
public class LayoutPagerPage extends FrameLayout implements IGenItemObserver<Page>, ILayoutPager, LayoutContainer.LayoutContainerListener
{


    /**
     * Channel ID to candidate elements, in the page's marker order; null before the first build or
     * after a failed one, and lists may hold null entries.
     */
    protected Hashtable<String, ArrayList<OrderedLayoutElement>> layoutElementsByName;
    /**
     * Cached answer to whether the container holds a ReelVideoView: null means not yet scanned,
     * and updateModel resets it.
     */
    Boolean hasOverlayElement = null;
    /**
     * Element per channel whose enter actions have run and whose exit actions are still owed.
     */
    private Hashtable<String, OrderedLayoutElement> activeElements = new Hashtable<String, OrderedLayoutElement>();
    /**
     * Static, so the factory is shared by all pages; the setter ignores null.
     */
    protected static ILayoutPagerPageOverlayFactory overlayFactory = new PageOverlayFactory();
    protected LayoutContainer layoutContainer;
    protected Page page;
    /**
     * Used by onSizeChanged to defer the container's relayout to a later message.
     */
    protected Handler handler = SafeHandler.getInstance().createHandler();
    private LayoutPagerLoadListener loadListener;
    protected PageOverlay overlay;


    private int pagerIndex;

    public LayoutPagerPage(Context context)
    {
        super(context);
        initContainer();
    }

    /**
     * Old A and visible B with a listener: A exits, B enters and is stored. Visible B without a
     * listener: nothing changes and A stays active. No visible element: A exits and the channel
     * entry is removed.
     */
    private void updateActiveElement(String channelID)
    {
        OrderedLayoutElement activeElement2 = findActiveElement(channelID);
        OrderedLayoutElement oldLayoutElement = activeElements.get(channelID);

        @SuppressWarnings("rawtypes")
        AveActionListener activeElementAveListener = null;
        if (activeElement2 != null)
        {
            activeElementAveListener = (AveActionListener) activeElement2.getAveActionListener();
        }

        // A new element counts only if it has an AveActionListener, but switching to "none" is
        // always allowed.
        if (oldLayoutElement != activeElement2
                && (activeElement2 == null || (activeElement2 != null
                && activeElementAveListener != null)))
        {
            if (oldLayoutElement != null)
                oldLayoutElement.applyExitActions();

            if (activeElement2 != null)
            {
                activeElement2.applyEnterActions();
                activeElements.put(channelID, activeElement2);
            }
            else
                activeElements.remove(channelID);
        }
    }

    /**
     * Linear scan that skips elements that are not OrderedLayoutElement and returns the first
     * whose description id equals the marker id, or null.
     */
    private OrderedLayoutElement findLayoutElement(LEMarkerDescription layoutElementItem)
    {
        int z = 0;
        String layoutElementId = layoutElementItem.getId();
        OrderedLayoutElement sourceLayoutElement = null;
        while (sourceLayoutElement == null && z < layoutContainer.getLayoutElements().size())
        {
            @SuppressWarnings("rawtypes")
            LayoutElement e = layoutContainer.getLayoutElements().get(z);
            if (e instanceof OrderedLayoutElement){
                OrderedLayoutElement oe = (OrderedLayoutElement) e;
                if(oe.getLayoutElementDescription().getId().contentEquals(layoutElementId))
                    sourceLayoutElement = oe;
            }
            z++;
        }
        return sourceLayoutElement;
    }

    /**
     * Registers the container's event listener first in the well and loads
     * the container from its first page in the spread (initPageIndex).
     */
    @Override
    public void load() {
        // The listener is placed at the front of the well, not the end.
        EventWellLayout.getInstance(getContext()).addWellFirst(layoutContainer.getEventWellListener());
        layoutContainer.initPageIndex();
    }

    @SuppressLint("NewApi")
    public void initContainer()
    {
        // Registering the listener before the container is added as a child lets
        // onElementsReplaced reach this page.
        layoutContainer = new LayoutContainer(getContext());
        layoutContainer.addLayoutListener(this);
        addView(layoutContainer);
    }

    @Override
    public void unload(EdgeSide layoutModel)
    {
        // Exit actions run before clearing, so no element is left in its entered state once the
        // page unloads.
        if(activeElements != null) {
            Enumeration<String> it = activeElements.keys();
            while (it.hasMoreElements()) {
                String channelID = it.nextElement();
                if (activeElements.get(channelID) != null)
                    activeElements.get(channelID).applyExitActions();
            }
            activeElements.clear();
        }
        layoutContainer.unload(layoutModel);
        EventWellLayout.getInstance(getContext()).removeWell(layoutContainer.getEventWellListener());
    }

    public void refreshActiveElements()
    {
        // Does nothing when the index is null, so a failed or missing build disables channel
        // tracking.
        if (layoutElementsByName != null)
        {
            Enumeration<String> it = layoutElementsByName.keys();
            while (it.hasMoreElements())
            {
                String channelID = it.nextElement();
                updateActiveElement(channelID);
            }
        }
    }

    /**
     * Expects a built index that holds the channel key; it is only called with keys taken from
     * that index. Both branches return the first non-null element with a visible rect, or null.
     */
    protected OrderedLayoutElement findActiveElement(String channelID)
    {
        ArrayList<OrderedLayoutElement> possibleElements = layoutElementsByName.get(channelID);
        OrderedLayoutElement sourceLayoutElement = null;
        // A single-entry list may still hold null, because buildElementIndex only checks the last
        // new channel's first element before keeping the index.
        if (possibleElements.size() == 1)
        {
            if (possibleElements.get(0) != null && possibleElements.get(0).hasVisibleRect())
            {
                sourceLayoutElement = possibleElements.get(0);
            }
        }
        else
        {
            int z = 0;
            while (sourceLayoutElement == null && z < possibleElements.size())
            {
                if (possibleElements.get(z) != null && possibleElements.get(z).hasVisibleRect())
                {
                    sourceLayoutElement = possibleElements.get(z);
                }
                z++;
            }
        }
        return sourceLayoutElement;
    }

    @Override
    public void prepareLayout()
    {
        layoutContainer.prepareLayout();
        layoutContainer.onScrollChanged();
    }


    /**
     * The first call creates the overlay and adds it after the container, so it sits above it;
     * later calls only hand it the new page.
     */
    protected void ensureOverlay()
    {
        if (overlayFactory != null)
        {
            if (overlay == null)
            {
                overlay = overlayFactory.createOverlay(getContext(), page);
                addView(overlay);
            }
            else
            {
                overlay.setModel(page);
            }
            overlay.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height, as before the first layout, is skipped entirely.
        if(w != 0 && h != 0)
        {
            layoutContainer.applyParentBounds(new Constants.Rect(0.0, 0.0, w, h));
            layoutContainer.loadPreview(true);

            // Relayout and visibility wait for a later handler message, after the current size
            // change has finished.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    layoutContainer.requestLayout();
                    layoutContainer.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void destroy()
    {
        layoutContainer.destroy();
        if (overlay != null)
        {
            overlay.activate();
            removeView(overlay);
        }
        // Cleared even when no overlay existed, so the next updateModel creates a fresh one.
        overlay = null;
        page = null;
    }

    /**
     * Rebuilds the index from scratch on every call. With no page or no listeners, the index stays
     * an empty map and neither the hook nor the refresh runs.
     */
    public void buildElementIndex()
    {
        layoutElementsByName = new Hashtable<String, ArrayList<OrderedLayoutElement>>();
        // Overwritten at each new channel, so only the last new channel's first element decides.
        // For example, "a" found and "b" missing gives null, while "b" missing and "c" found keeps
        // the index with null under "b".
        boolean success = true;
        if (page != null && page.getListeners() != null)
        {
            for (LEMarkerDescription layoutElementItem : page.getListeners())
            {
                String channelID = layoutElementItem.getChannelID();
                // Markers with a null or empty channel ID are left out of the index.
                if (!TextUtils.isEmpty(channelID))
                {
                    ArrayList<OrderedLayoutElement> channelList;
                    if (!layoutElementsByName.containsKey(channelID))
                    {
                        channelList = new ArrayList<OrderedLayoutElement>();
                        OrderedLayoutElement sourceLayoutElement = findLayoutElement(layoutElementItem);
                        success = sourceLayoutElement != null;
                        if (success)
                        {
                            success = ! sourceLayoutElement.getBounds().isEmpty();
                        }
                        channelList.add(sourceLayoutElement);

                        layoutElementsByName.put(layoutElementItem.getChannelID(), channelList);
                    }
                    else
                    {
                        // Later elements in a channel are added without any check, so null can be
                        // added when no element matches.
                        layoutElementsByName.get(channelID).add(findLayoutElement(layoutElementItem));
                    }
                }
            }
            if (success)
            {
                // The hook runs before the first refresh, so subclasses see the index before any
                // enter actions fire.
                onElementsIndexed();

                refreshActiveElements();
            }
            else
            {
                // An element is missing or has empty bounds
                layoutElementsByName = null;
            }
        }
    }

    public void onElementsIndexed()
    {
        // Hook for subclasses, called once the element index is built.
    }

    public void notifyLoadListener()
    {
        if (loadListener != null)
        {
            loadListener.onLayoutPagerLoaded(layoutContainer);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void updateModel(Page nextPage)
    {
        // Compared by identity: passing the same Page object again does nothing.
        if (page != nextPage)
        {
            page = nextPage;
            ensureOverlay();
            layoutContainer.updateModel(page);

            // The new page may bring different elements, so setAlpha must scan again.
            hasOverlayElement = null;
        }
    }

    @Override
    public void setAlpha(float alpha)
    {
        // Scans the container's elements once, on the first call after a model change.
        if (hasOverlayElement == null)
        {
            hasOverlayElement = false;
            List<LayoutElement<? extends LayoutElementDescription>> layoutElements = layoutContainer.getLayoutElements();
            for (int i = 0, z = layoutElements.size(); i < z; i++)
            {
                if (layoutElements.get(i) instanceof ReelVideoView)
                {
                    hasOverlayElement = true;
                }
            }

        }


        // When a ReelVideoView is present, alpha changes are ignored and the page keeps its
        // current alpha.
        if (!hasOverlayElement)
            super.setAlpha(alpha);
    }

    @Override
    public void onElementsReady(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements)
    {

    }

    @Override
    public void onElementsAdded(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements)
    {

    }

    @Override
    public void onElementsRemoved(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements)
    {

    }

    @Override
    public void onElementsReplaced(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements)
    {
        // Only replacement signals the load listener; the other element callbacks do nothing.
        notifyLoadListener();
    }

    @Override
    public void start()
    {
        // Zoom is disabled before the container starts.
        layoutContainer.disableZoom();
        layoutContainer.start();
    }

    @Override
    public void preload(EdgeSide model)
    {
        layoutContainer.preloadWithDirection(model);

    }

    @Override
    public void setParentBounds(Constants.Rect bounds)
    {
        layoutContainer.applyParentBounds(bounds);
    }

    public static ILayoutPagerPageOverlayFactory getOverlayFactory()
    {
        return overlayFactory;
    }

    public static void setOverlayFactory(ILayoutPagerPageOverlayFactory overlayFactory)
    {
        if (overlayFactory != null)
        {
            LayoutPagerPage.overlayFactory = overlayFactory;
        }
    }

    @Override
    public ComponentStateType getComponentStateType()
    {
        return layoutContainer.getComponentStateType();
    }

    @Override
    public LayoutContainer getLayoutContainer()
    {
        return layoutContainer;
    }

    @Override
    public Pager getPager()
    {
        // This page keeps no reference to its pager.
        return null;
    }

    @Override
    public int getPagerIndex()
    {
        return pagerIndex;
    }

    @Override
    public void onPagerLayoutChanged(Pager pager, int l, int t, int r, int b, int oldl, int oldt, int oldr)
    {
        layoutContainer.onPagerLayoutChanged(pager, l, t, r ,b, oldl, oldt, oldr);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
    }

    @Override
    public void onPause()
    {
        layoutContainer.onPause();
    }

    @Override
    public void onResume()
    {
        layoutContainer.onResume();
    }

    @Override
    public void setFactorScale(double factorScale) {
        layoutContainer.applyZoomAnimated(factorScale, 0.0, 0.0, true, true);
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener pagerPager) {
        this.loadListener = pagerPager;
    }


    @Override
    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }

}
