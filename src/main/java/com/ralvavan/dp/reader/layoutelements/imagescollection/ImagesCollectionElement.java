/*
 * Shows a slideshow of images as a horizontal pager, with a dot indicator bar along the bottom.
 * Its pages come from an ImagesCollectionAdapter that shares this element's descriptions list.
 * loadElement copies the image descriptions into that list and positions the pager. onResume and
 * onPageSelected track the current index, run per-image Scroll actions and schedule autoplay on
 * the handler, while onPause, unloadElement and destroyElement cancel or reset that state. Index
 * changes from outside go through setContentIndex, which fades to the target or defers it until
 * the running scroll ends.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerDiaporama;
import com.ralvavan.dp.reader.engine.navigation.PagerDiaporama.OnFadeAnimationChangeIndex;
import com.ralvavan.dp.reader.engine.navigation.PagerSelectionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStateStore;
import com.ralvavan.dp.reader.layoutelements.image.LEImage.DisplayMode;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription.TriggerType;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESlideshowDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusHelper;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;
import pager.touch.DelegatingEventWell;
import view.utils.Pixels;

public class ImagesCollectionElement extends LayoutElement<LESlideshowDescription> implements PagerSelectionListener, OnFadeAnimationChangeIndex {
		
	private PagerDiaporama diaporama;
    private LinearLayout dotsContainer;
    private PageIndicator pageIndicator;
	
	private ArrayList<LEImageDescription> descriptions;
	private ImagesCollectionAdapter imagesAdapter;
    private int dotsHeight;
    
	/**
	 * Index of the page shown now; returned by getContentIndex and saved by persistVisibility.
	 */
	private int currentIndex;
	/**
	 * Target index for resetState; set by loadElement and unloadElement.
	 */
	private int requestedIndex;
	/**
	 * True from a fade started by setContentIndex until onFadeEnd, so further requests are dropped
	 * while that fade runs.
	 */
	private boolean scrollingToIndex;
	private ImagesCollectionEventWellListener eventWellListener;
	
	/**
	 * Advances one page per run and wraps from the last page to the first. With the fade effect
	 * and a positive duration, every step fades; otherwise it scrolls forward and fades only on
	 * the wrap. For example, with 3 images, index 2 wraps to 0 by a fade instead of scrolling back
	 * across two pages. The next run is scheduled from onPageSelected.
	 */
	private Runnable autoPlayRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			long duration = description.getSlideshowTransitionDurationMillis();
			
			if (description.getSlideshowEffectType() == LESlideshowDescription.EFFECT_FADE && duration > 0) {
				currentIndex++;
				if (currentIndex >= descriptions.size()) {
					currentIndex = 0;
				}
				
				diaporama.fadeToIndex(currentIndex, duration);

			} else {

				currentIndex++;
				if (currentIndex >= descriptions.size()) {
					
					currentIndex = 0;
					
					diaporama.fadeToIndex(currentIndex, duration);
				} else {
					diaporama.smoothScrollToScreen2(currentIndex, duration);
				}
			}

		}
	};
	/**
	 * hasBeenShown and hasLoopedBack stop autoplay after one full cycle when the slideshow does
	 * not loop; unloadElement clears both.
	 */
	public boolean hasBeenShown;
	/**
	 * Set when setContentIndex arrives while the scroller is still moving; onPageSelected then
	 * applies pendingIndex.
	 */
	public boolean hasPendingIndex;
	public int pendingIndex;
	public boolean hasLoopedBack;

	public ImagesCollectionElement(Context context) {
		super(context);
		
		this.descriptions = new ArrayList<LEImageDescription>();
		// Height of the dots bar, also handed to the adapter as the caption offset.
		this.dotsHeight = Pixels.toDp(30);
		this.currentIndex = 0;
		this.requestedIndex = -1;
		this.scrollingToIndex = false;
		
		// Must run before the event well listener below, which reads the pager that setupViews
		// creates.
		setupViews();

		eventWellListener = new ImagesCollectionEventWellListener(this);
		eventWellListener.setPagerEventWell(diaporama.getPagerLayoutEventWell());
	}
	
	/**
	 * The delay is the image duration, raised to transition + 250 ms when the image would not
	 * outlast the transition by 250 ms. With transition 1000 and image 1100, 1100 - 250 = 850 <
	 * 1000, so the delay is 1250; with image 2000 it stays 2000. Any queued run is removed first,
	 * so at most one is pending.
	 */
	public void scheduleAutoPlay() {
		
		if (description.isSlideshowEffectEnabled()) {
			
			long duration = description.getSlideshowTransitionDurationMillis();
			long cDuration = description.getSlideshowImageDurationMillis();
			
			if (duration > 0 && description.getSlideshowImageDurationMillis() - 250 < duration) {
				cDuration = duration + 250;
			}
			
			handler.removeCallbacks(autoPlayRunnable);
			handler.postDelayed(autoPlayRunnable, cDuration);
			
		}
	}
	
	@Override
	public void showNextContent() {
		super.showNextContent();
		// Past the last page the request is dropped inside setContentIndex.
		int toIndex = currentIndex + 1;
		setContentIndex(toIndex);
	}

	@Override
	public void destroyElement() {
		cancelAutoPlay();
		
		if (eventWellListener != null) {
			eventWellListener.setPagerEventWell(null);
			eventWellListener.setLayoutElement(null);
		}

		eventWellListener = null;
		
		// Each item view is destroyed before all views are removed below.
		for (int i = 0; i < diaporama.getChildCount(); i++) {
			
			View child = diaporama.getChildAt(i);
			
			if (child instanceof ImagesCollectionItem) {
				((ImagesCollectionItem) child).destroy();
			}
		}
		
		diaporama.removeScrollListener(this);
		removeAllViews();
	}
	
	@Override
	public void resetState() {
		
		// requestedIndex is set by loadElement or unloadElement. The pager is only rebuilt when it
		// differs from the displayed index.
		if (requestedIndex != currentIndex) {
			
			currentIndex = requestedIndex;
			
			// Neighbouring pages are rebuilt around the new index before the jump.
			diaporama.refreshNeighbourPagers();
			diaporama.updatePagersForPage(currentIndex);
			diaporama.preparePagerStates();
			
			updatePagerIndex();
		}
		
		// Runs whether or not the index changed.
		diaporama.loadCurrentPager();
	}

	protected synchronized void prepareContent() {}
	
	@Override
	public void onFadeStart() { 
	}
	
	@Override
	public void onFadeEnd() {
		
		// Unregistered here because setContentIndex registers this element only for the length of
		// its own fade.
		diaporama.setFadeAnimationChangeIndexListener(null);
		scrollingToIndex = false;
	}

	@Override
	public void onPageSelected(Pager pager, int index, ITouchEventWell touchEventWell) {
		currentIndex = index;

        pageIndicator.setActiveDot(currentIndex);
		
		
		// Runs the Scroll-triggered actions of the newly selected image.
		if (getCurrentLEImageDescription() != null) {
	        //Scroll model
			List<AveActionDescription> actions = getCurrentLEImageDescription().getAveActionsByType(TriggerType.Scroll);
			
	        for (AveActionDescription scroll : actions) {
	            executeAction(scroll);
			}
		}

		// A request deferred by setContentIndex is replayed now that a page has been selected.
		if (hasPendingIndex) {
			hasPendingIndex = false;
			setContentIndex(pendingIndex);
		}
		
		if (hasBeenShown && index == getLayoutElementDescription().getStartIndex()) {
			hasLoopedBack = true;
		}
		
		// Trace with start index 0, three images and no loop. The first selection of 0 schedules
		// because hasBeenShown is false, and pages 1 and 2 schedule because hasLoopedBack is
		// false. The return to 0 sets hasLoopedBack first, so nothing is scheduled and autoplay
		// stops.
		if (getVisibility() == View.VISIBLE && (getLayoutElementDescription().isSlideshowLoop() || !hasBeenShown || !hasLoopedBack)) {
			scheduleAutoPlay();
		}
		
		// Set after the scheduling check, so the first visit to the start index still schedules.
		if (index == getLayoutElementDescription().getStartIndex()) {
			hasBeenShown = true;
		}
	}

	@Override
	public void onPause() {
		
		// Autoplay stops while paused; onResume reschedules it through onPageSelected.
		diaporama.loadAllNeighbours();
		cancelAutoPlay();
	}
	
	@Override
	public void loadElement() {
		// The pager is rebuilt at this index by the calls at the end; resetState compares against
		// requestedIndex.
		requestedIndex = currentIndex;
		
		setBackgroundColor(description.getBackgroundColor());
		
		imagesAdapter.setAnimationDisabled(description.isSlideshowEffectEnabled());

        if (description.isShowPageControl()) {
            dotsContainer.setVisibility(View.VISIBLE);
        } else {
            dotsContainer.setVisibility(View.GONE);
        }
        // Items get the bar height as caption offset only when there are images and the dots bar
        // is shown, else -1.
        if (description.hasImages() && description.isShowPageControl()){
            imagesAdapter.setOffsetForCaption(dotsHeight);
        } else {
            imagesAdapter.setOffsetForCaption(-1);
        }

		// The adapter holds this same list object, so refilling it in place updates the pager's
		// data without a new adapter.
		descriptions.clear();
		descriptions.addAll(description.getImageDescriptions());
		
        pageIndicator.setDotCount(descriptions.size());
        
		// Set again after the list changed, so the pager sees the new count.
		diaporama.setAdapterOnly(imagesAdapter, false);
		diaporama.updatePagersForPage(currentIndex);
		diaporama.preparePagerStates();
		
		updatePagerIndex();
	}

	@Override
	public void onResume() {
		
		diaporama.startCurrentPagerIfEnabled();
		// Replays the selection of the current index, updating the dots, Scroll actions and
		// autoplay before scroll events are listened to.
		onPageSelected(diaporama, currentIndex, null);
		diaporama.addScrollListener(this);
	}
	
	@Override
	public void unloadElement() {
		
		// Keep the current index only for persistent elements
		if (description.isPersistent()) {
			requestedIndex = currentIndex;
		} else {
			currentIndex = 0;
			requestedIndex = 0;
		}
		
		// Stops receiving selection events, then moves the pager back to currentIndex.
		diaporama.removeScrollListener(this);
		diaporama.refreshNeighbourPagers();
		diaporama.updatePagersForPage(currentIndex);
		diaporama.preparePagerStates();
		updatePagerIndex();
		
		// Autoplay cycle tracking restarts on the next show.
		hasBeenShown = false;
		hasLoopedBack = false;
	}
	
	@Override
	public void restore() {
		super.restore();
		// The index is taken from the state store after super.restore; see
		// getDPChangeContentIndex.
		currentIndex = getDPChangeContentIndex();
	}
	
	@Override
	protected boolean persistVisibility() {
		// persistVisibility is called twice, and only the second result decides whether the index is
		// stored.
		super.persistVisibility();
		
		boolean store = super.persistVisibility();
		
		if (store) {
			// Key read back by getDPChangeContentIndex.
			LayoutElementStateStore.getInstance().setLayoutElementValue(description.getId(), "change_content_index", currentIndex);
		}
		
		return store;
	}
	
	@Override
	public void showPreviousContent() {
		super.showPreviousContent();
		
		setContentIndex(currentIndex - 1);
	}
	
	public LEImageDescription getCurrentLEImageDescription() {
		
		if (currentIndex >= 0 && currentIndex < descriptions.size()) {
			return descriptions.get(currentIndex);
		}
		
		return null;
	}
	
	protected int getDPChangeContentIndex() {
		// The element's stored value, defaulting to the start index, is passed as the default for
		// the group lookup.
		int index = LayoutElementStateStore.getInstance().getLayoutElementInt(description.getId(), "change_content_index", description.getStartIndex());
		
		return LayoutElementStateStore.getInstance().getGroupInt(description.getGroupIds(), "change_content_index", index);
	}
	
	@Override
	public void setContentIndex(final int index) {
		super.setContentIndex(index);
		
		// The check runs later on the handler, so currentIndex and the scroller state are read at
		// that time, not at the call.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// && binds tighter than ||. A request is dropped during a fade this element
				// started, when it already shows the index, or when the index is out of range.
				if (scrollingToIndex && diaporama.isFading() || index == currentIndex || index < 0 || index >= descriptions.size()) {
					return;
				}
				
				// While a scroll is still running, the request is stored and replayed by
				// onPageSelected instead.
				if (diaporama.getScroller().isFinished()) {
					diaporama.getScroller().abortAnimation();
					
					currentIndex = index;
					
					scrollingToIndex = true;
					diaporama.setFadeAnimationChangeIndexListener(ImagesCollectionElement.this);
					// Requested changes always use a 500 ms fade.
					diaporama.fadeToIndex(index, 500);
				} else {
					
					pendingIndex = index;
					hasPendingIndex = true;
				}
			}
		});
	};
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		// Becoming visible restarts autoplay; hiding does not cancel it here.
		if (visibility == View.VISIBLE) {
			scheduleAutoPlay();
		}
	}
	
	protected void setupViews() {

		// The adapter gets the same descriptions list object that loadElement refills.
		this.imagesAdapter = new ImagesCollectionAdapter(getContext(), descriptions, DisplayMode.KenBurns, false);
		this.diaporama = new PagerDiaporama(getContext(), AVEDocument.NavigationModeType.SCROLL);
		diaporama.setElasticMode(DelegatingEventWell.ElasticMode.ELLASTICONCE);
		diaporama.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		diaporama.setOrientation(LinearLayout.HORIZONTAL);
		diaporama.setAdapterOnly(imagesAdapter, false);

        //add dots container
        dotsContainer = new LinearLayout(getContext());
        FrameLayout.LayoutParams pagingDotsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dotsHeight);
        pagingDotsParams.gravity = Gravity.BOTTOM;
        dotsContainer.setLayoutParams(pagingDotsParams);
		// Semi-transparent dark grey behind the dots.
		dotsContainer.setBackgroundColor(Color.argb(150,50,50,50));

        //declare indicator
        pageIndicator = new PageIndicator(getContext());
		pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        dotsContainer.addView(pageIndicator);

		// Added after the pager, so the dots bar is drawn above it at the bottom.
		addView(diaporama);
        addView(dotsContainer);
	}
	
	public void openFullScreen() {
		if (description.isFullScreen()) {
			
			// Listeners are told before the activity starts.
			DispatchListenersManager.getInstance().dispatch1(new ListenerDispatch1<ImagesCollectionFullScreenListener>(ImagesCollectionFullScreenListener.class) {

		           @Override
		           public void dispatch(ImagesCollectionFullScreenListener listener) {
		                  listener.onFullScreenRequested(ImagesCollectionElement.this);
		           }
			});

			// The full-screen activity receives the slideshow description and the current index.
			Intent intent = new Intent(getContext(), LEImagesCollectionFullScreenActivity.class);
			intent.putExtra("ExtraDescription", description);
			intent.putExtra("ExtraDiaporamaIndex", currentIndex);


            // The event is posted only for reader contexts, while the launch below casts
            // getContext() to Activity unconditionally.
            if (getContext() instanceof AVEReaderContext) {
                EventBusHelper.postEvent((AVEReaderContext) getContext(), 1051, getLayoutElementDescription());
            }

			((Activity) getContext()).startActivityForResult(intent, 4900);
			((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
		} else {
			Log.d("LEImageCollection", "FullScreen isn't allowed.");
		}
		
	}
	
	public void onTap() {
		openFullScreen();
	}
	
	private void updatePagerIndex() {
		// Jumps without animation.
		diaporama.jumpToScreen(currentIndex, false);
	}
	
	public void cancelAutoPlay() {
		handler.removeCallbacks(autoPlayRunnable);
	}

	@Override
	public int getContentIndex() {
		return currentIndex;
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return eventWellListener;
	}
	
	public Pager getPager() {
		return diaporama;
	}
	
}
