/*
 * An abstract frame layout that turns pager selection events into position requests. On each
 * selection it saves the previous article and page indices and asks the subclass for the current
 * ones. It then classifies the move as a NavigationType and passes the result to every registered
 * ViewportRequestListener. Listeners sit in a copy-on-write list, so adding or removing one during
 * a notification does not disturb the loop in progress.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerSelectionListener;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PageReaderView extends FrameLayout implements PagerSelectionListener {
	protected AVEDocument aveDocument;
	
	//Navigation type
	public static enum NavigationType {
		NONE,
		FORWARDARTICLE,
		BACKWARDARTICLE,
		FORWARDPAGE,
		BACKWARDPAGE,
		SEEKTO
	}
	
	protected NavigationType navigationType = NavigationType.NONE;
	
	//store current indexes
	protected int articleIndex = -1;
	protected int pageIndex = -1;
	
	protected int previousArticleIndex = -1;
	protected int previousPageIndex = -1;
	
	private CopyOnWriteArrayList<ViewportRequestListener> listeners = new CopyOnWriteArrayList<ViewportRequestListener>();
	
	public PageReaderView(Context context, AVEDocument aveDocument) {
		super(context);
		this.aveDocument = aveDocument;
	}
	
	
	@Override
	public void onPageSelected(Pager pager, int index, ITouchEventWell boss) {
		// The previous indices must be saved before the current ones are read, or the comparison
		// in computeNavigationType would see equal values and return NONE.
		previousArticleIndex = articleIndex;
		previousPageIndex = pageIndex;
		
		articleIndex = getCurrentArticleIndex();
		pageIndex = getCurrentPageIndex();

		navigationType = computeNavigationType();
		
		// This check only logs; the listeners are still notified with the same indices.
		if (pageIndex > pager.getPageCount()) {
			Log.v("Page reader issue ", String.format("Something went wrong Current page index: %dLast page index: %d", pageIndex, pager.getPageCount()));
		}
		
		// fromWell is true whenever a touch event well is passed in with the selection.
		notifyPageSelected(articleIndex, pageIndex, boss != null, navigationType);
	}
	
	/**
	 * Registers a listener if it is not registered yet
	 * 
	 * @param l the listener
	 */
	public void addListener(ViewportRequestListener l) {
		// The contains check keeps a listener from being registered, and so notified, twice.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}
	/**
	 * Return navigation type
	 * @return the navigation type
	 */
	protected NavigationType computeNavigationType(){
		// Article moves are checked before page moves. For example, going from (article 2, page 5)
		// to (3, 0) gives FORWARDARTICLE, and (2, 5) to (2, 6) gives FORWARDPAGE. Both (2, 5) to
		// (4, 0) and (2, 5) to (2, 8) give SEEKTO, while unchanged indices stay NONE.
		NavigationType navType = NavigationType.NONE;
		// Both previous values are negative only before the first selection, so a first selection
		// always counts as a seek.
		if (previousArticleIndex < 0 && previousPageIndex < 0) {
			navType = NavigationType.SEEKTO;
		} else if ((pageIndex != previousPageIndex) || (articleIndex != previousArticleIndex)) {
			if (articleIndex == previousArticleIndex + 1) {
				navType = NavigationType.FORWARDARTICLE;
			} else if (articleIndex == previousArticleIndex - 1) {
				navType = NavigationType.BACKWARDARTICLE;
			} else if (pageIndex == previousPageIndex + 1) {
				if (articleIndex == previousArticleIndex){
					navType = NavigationType.FORWARDPAGE;
				} else {
					navType = NavigationType.SEEKTO;
				}
			} else if (pageIndex == previousPageIndex - 1) {
				if (articleIndex == previousArticleIndex){
					navType = NavigationType.BACKWARDPAGE;
				} else {
					navType = NavigationType.SEEKTO;
				}
			} else {
				navType = NavigationType.SEEKTO;
			}
		}
		return navType;
	}
	
	/**
	 * Notify the listeners that articleIndex and pageIndex were reached
	 * 
	 * @param articleIndex the article index to "go" to
	 * @param pageIndex the page index to "go" to
	 */
	protected void notifyPageSelected(int articleIndex, int pageIndex, boolean fromWell, NavigationType navigationType) {
		if (EngineConfig.DEBUG) {
			Log.d("ReaderViewAbs", "performPageSelected(" + articleIndex + ", " + pageIndex + ")");
		}
		
		if (listeners.size() > 0) {
			// The copy-on-write list iterates over a snapshot, so a listener that removes itself
			// inside requestPosition does not break the loop.
			for (ViewportRequestListener l : listeners) {
				l.requestPosition(this, articleIndex, pageIndex, fromWell, navigationType);
			}
		}
	}


	public AVEDocument getAveDocument() {
		return aveDocument;
	}


	/**
	 * Remove a listener from the list of listeners
	 * 
	 * @param l the listener to be removed
	 */
	public void removeListener(ViewportRequestListener l) {
		listeners.remove(l);
	}


	public void setAveDocument(AVEDocument aveDocument) {
		this.aveDocument = aveDocument;
	}
	
	public abstract int getCurrentArticleIndex();
	public abstract int getCurrentPageIndex();
	
}
