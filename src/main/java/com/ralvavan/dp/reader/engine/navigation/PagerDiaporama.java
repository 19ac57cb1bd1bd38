/*
 * Pager variant without a scroll bar that can change page by cross-fading instead of scrolling.
 * fadeToIndex puts a temporary copy of the current image, frozen at its Ken Burns frame, over the
 * pager, switches the pager underneath to the new index, and fades the copy out. onAnimationEnd
 * then removes and destroys the copy and tells the fade listener. While this runs, m_fading is
 * true and onLayout keeps the copy pinned over the visible area. The casts assume that the
 * adapter's views and the current pager are ImagesCollectionItem instances.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;

public class PagerDiaporama extends Pager implements Animation.AnimationListener {

    public PagerDiaporama(Context context, AVEDocument.NavigationModeType navigationModeType) {
        super(context, navigationModeType);
        scrollBarVisible = false;
    }

    private boolean m_fading;

    private OnFadeAnimationChangeIndex m_fadeListener;
    private AlphaAnimation m_fadeAnimation;
    private View m_fadingView;

    @SuppressLint("NewApi")
    public void fadeToIndex(int newIndex, long duration) {
        // If index already set, we don't have anything to do.
        if (currentPage == newIndex) {
            return;
        }

        if (m_fadeAnimation != null) {
            // Just in case the animation is still running, we cancel it.
            m_fadeAnimation.cancel();
        }

        ImagesCollectionItem layoutPager = (ImagesCollectionItem) getCurrentLayoutPager();
        // Copied before the page changes so that the overlay can be frozen at the exact crop the
        // user was seeing.
        RectF initialKenBurnsCurrentRect = new RectF(layoutPager.getKenBurnsImageView().getCurrentFrame());

        // Keeping track of this View to do, if needed, alpha animation.
        layoutPager.setVisibility(INVISIBLE);

        // The adapter builds a fresh view for the old index, which is still current; this view
        // becomes the overlay that fades out.
        m_fadingView = adapter.getView(currentPage, null, this);
        m_fadingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        m_fadingView.setBackgroundColor(Color.TRANSPARENT);
        addView(m_fadingView);
        m_fadingView.setVisibility(VISIBLE);
        ((ImagesCollectionItem) m_fadingView).setAsyncLoad(false);
        ((ImagesCollectionItem) m_fadingView).getLEImage().setBackgroundColor(Color.TRANSPARENT);
        ((ImagesCollectionItem) m_fadingView).getLEImage().getKenBurnsImageView().setImageDrawable(layoutPager.getKenBurnsImageView().getDrawable());
        m_fadingView.setTag("ViewTemp");
        refreshNeighbourPagers();

        // We show the new index.
        ((View) getCurrentLayoutPager()).setVisibility(VISIBLE);
        //Update pagers
        updatePagersForPage(newIndex);
        // From here the pager moves to newIndex underneath the overlay: pagers are updated, states
        // prepared and the current screen set, then the new pager is loaded and started and the
        // page change is reported.
        preparePagerStates();
        setCurrentScreenConditional(newIndex, false);
        loadCurrentPager();
        startCurrentPagerIfEnabled();
        notifyPageChanged(null, currentPage);

        // Stops the overlay's own Ken Burns motion and sets the frame captured above, so the image
        // does not jump when the overlay appears.
        if (m_fadingView instanceof ImagesCollectionItem) {
            ((ImagesCollectionItem) m_fadingView).getKenBurnsImageView().stopAnimationWithCurrent();
            ((ImagesCollectionItem) m_fadingView).getKenBurnsImageView().setCurrentFrame(initialKenBurnsCurrentRect);
        }

        m_fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        m_fadeAnimation.setDuration(duration);
        // setFillAfter keeps the overlay at zero opacity after the animation ends, until
        // onAnimationEnd removes it.
        m_fadeAnimation.setFillAfter(true);
        m_fadeAnimation.setAnimationListener(this);

        m_fadingView.setAlpha(1.0f);

        // When fading is over the temporary view is removed
        // by onAnimationEnd.
        m_fading = true;
        m_fadingView.startAnimation(m_fadeAnimation);
    }

    public void dispatchFadeEnd(Animation anim) {
        if (m_fadeListener != null) {
            m_fadeListener.onFadeEnd();
        }
    }

    public void dispatchFadeStart(Animation anim) {
        if (m_fadeListener != null) {
            m_fadeListener.onFadeStart();
        }
    }

    @Override
    public void onAnimationEnd(Animation anim) {

        // Only the animation started by fadeToIndex is handled; m_fadeAnimation is replaced on
        // each fade, so events from an older animation are ignored.
        if (m_fadeAnimation == anim) {
            m_fading = false;
            // Remove the temporary view used for the fade.
            if ((ViewGroup) m_fadingView.getParent() != null)
                ((ViewGroup) m_fadingView.getParent()).removeView(m_fadingView);

            ((ILayoutPager) m_fadingView).destroy();
            m_fadingView = null;

            dispatchFadeEnd(anim);
        }
    }

    @Override
    public void onAnimationStart(Animation anim) {
        if (m_fadeAnimation == anim) {
            dispatchFadeStart(anim);
        }
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // Only the fade overlay is repositioned; every other child keeps the position
            // super.onLayout gave it.
            if (view == null || view != m_fadingView)
                continue;

            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // Laying the overlay out at the current horizontal scroll offset keeps it over the
            // visible page rather than at its own page slot.
            view.layout(getScrollX(), 0, getScrollX() + width, height);
        }
    }

    public void setFadeAnimationChangeIndexListener(OnFadeAnimationChangeIndex fadeListener) {
        this.m_fadeListener = fadeListener;
    }

    @Override
    public void setAdapterOnly(PagerAdapter adapter, boolean cancelLoading) {
        super.setAdapterOnly(adapter, cancelLoading);
    }

    public interface OnFadeAnimationChangeIndex {
        public abstract void onFadeStart();

        public abstract void onFadeEnd();
    }

    public boolean isFading() {
        return m_fading;
    }
}
