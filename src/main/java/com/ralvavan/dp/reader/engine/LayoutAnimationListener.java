/*
 * Handles the end of a layout container animation. It detaches itself from the animation manager
 * and re-enables touch events on the shared event well. If article preloading had been switched
 * off, it turns preloading back on and loads and starts the current pager. The other callbacks do
 * nothing.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.utils.AnimationMultiple;

public class LayoutAnimationListener implements AnimationMultiple.AnimationMultipleListener {

    protected Context context;
    protected ReaderView pagerView;

    public LayoutAnimationListener(Context context, ReaderView pagerView) {
        this.context = context;
        this.pagerView = pagerView;
    }

    @Override
    public void onAnimationMultipleStarted(Object anim) {
    }

    @Override
    public void onAnimationMultipleChanged(Object anim, float[] values) {
    }

    @Override
    public void onAnimationMultipleEnded(Object anim) {
        ((LayoutContainerAnimManager) anim).setAnimationListener(null);
        EventWellLayout.getInstance(context).enableEvents();
        // When preloading is already on, the current pager is neither reloaded nor restarted.
        if (!this.pagerView.getPagerArticles().isPreloadEnabled()) {
            this.pagerView.getPagerArticles().setPreloadEnabled(true);
            this.pagerView.getPagerArticles().loadCurrentPager();
            this.pagerView.getPagerArticles().startCurrentPagerIfEnabled();
        }
    }

    @Override
    public void onAnimationMultipleStopped(Object anim) {
    }

}
