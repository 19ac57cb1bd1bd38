/*
 * When its animation starts, prepares the reader for an unanimated spread navigation. It marks a
 * navigation as pending with animation turned off, records an entry for the article and page with
 * no listener, and moves the article pager at articleIndex to nestedIndex. Nothing changes when
 * there is no pager.
 */
package com.ralvavan.dp.reader.engine;

import android.graphics.Point;
import android.view.animation.Animation;

import app.reader.view.DocumentPagerView;

class PrepareArticleAnimation extends ReaderView.SpreadTransitionListener {
	
	final ReaderView readerView;
	final int articleIndex;
	final int pageIndex;
	final int nestedIndex;
	
	PrepareArticleAnimation(ReaderView presentationView, DocumentPagerView layout, int articleIndex, int pageIndex, int nestedIndex) {
		presentationView.super(layout);
		
		this.readerView = presentationView;
		this.articleIndex = articleIndex;
		this.pageIndex = pageIndex;
		this.nestedIndex = nestedIndex;
		
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);

		if (readerView.articlePager != null) {
			readerView.pendingSpreadNavigation = true;
			readerView.animateSpread = false;

			// Point compares by its coordinates, so this key matches any later Point built from
			// the same article and page indices, and the null value means no listener is waiting.
			readerView.pendingSpreadListeners.put(new Point(articleIndex, pageIndex), null);

			readerView.articlePager.setNestedPage(articleIndex, nestedIndex);
		}
	}
}
