/*
 * When its animation starts, runs the base spread-transition handling and then calls
 * setCurrentScreenConditional(position, false) on the reader's article pager. If no pager exists,
 * it does nothing further.
 */
package com.ralvavan.dp.reader.engine;

import android.view.animation.Animation;

import app.reader.view.DocumentPagerView;

class PageShowAnimation extends ReaderView.SpreadTransitionListener {
	
	final ReaderView readerView;
	final int position;
	
	PageShowAnimation(ReaderView readerView, DocumentPagerView layout, int position) {
		// The qualified super call binds this inner-class listener to its owning ReaderView.
		readerView.super(layout);
		this.readerView = readerView;
		this.position = position;
		
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		
		if (readerView.articlePager != null) {
			readerView.articlePager.setCurrentScreenConditional(position, false);
		}
	}
}
