/*
 * When its animation starts, runs the base spread-transition handling and then moves the reader's
 * article pager at `position` to nested page `page`. If no pager exists, it does nothing further.
 */
package com.ralvavan.dp.reader.engine;

import android.view.animation.Animation;

import app.reader.view.DocumentPagerView;

class NotifyPageAnimation extends ReaderView.SpreadTransitionListener {

	final ReaderView readerView;
	final int position;
	final int page;

	NotifyPageAnimation(ReaderView readerView, DocumentPagerView layout, int position, int page) {
		// SpreadTransitionListener is an inner class of ReaderView, so the qualified super call
		// supplies the ReaderView instance that owns it.
		readerView.super(layout);
		this.readerView = readerView;
		this.position = position;
		this.page = page;
		
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		
		if (readerView.articlePager != null) {
			readerView.articlePager.setNestedPage(position, page);
		}
	}
}
