/*
 * Contract for a layout pager that also listens as a PagerLayoutListener: callers start it,
 * prepare and load its layout, preload or unload it per EdgeSide, forward onResume and onPause,
 * and finally destroy it. ComponentStateType reports its lifecycle state.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

public interface ILayoutPager extends PagerLayoutListener {

    /**
     * Lets an implementation tell an observer that loading has finished, passing itself or another
     * object as sender.
     */
    public interface LayoutPagerLoadListener {
        public void onLayoutPagerLoaded(Object sender);
    }

    public enum ComponentStateType {
        WaitingModel, Preloaded,

        Loaded, Unloaded, Destroyed,

        ModelAdded, Started
    }

    public void start();

    public void unload(EdgeSide side);

    public void preload(EdgeSide side);

    public void prepareLayout();

    public void load();

    public Pager getPager();

    public int getPagerIndex();

    public void setPagerIndex(int pagerIndex);

    public LayoutContainer getLayoutContainer();

    public void setParentBounds(Constants.Rect rect);

    public void setLayoutPagerLoadListener(LayoutPagerLoadListener layoutPagerLoadListener);

    public ComponentStateType getComponentStateType();

    public void setFactorScale(double factorScale);

    public void destroy();

    public void onResume();

    public void onPause();
}
