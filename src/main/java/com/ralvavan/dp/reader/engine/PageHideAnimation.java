/*
 * When its animation starts, runs the base spread-transition handling and then calls
 * setSubPageCurrent(position, false) on the reader's article pager. If no pager exists, it does
 * nothing further.
 */
package com.ralvavan.dp.reader.engine;

import android.view.animation.Animation;

import app.reader.view.DocumentPagerView;

class PageHideAnimation extends ReaderView.SpreadTransitionListener {
	final ReaderView readerView;
	final int position;
	
	PageHideAnimation(ReaderView presentationView, DocumentPagerView layout, int position) {
		// The qualified super call is needed because SpreadTransitionListener is an inner class
		// and needs its owning ReaderView.
		presentationView.super(layout);
		
		this.readerView = presentationView;
		this.position = position;
		
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		
		if (readerView.articlePager != null) {
			readerView.articlePager.setSubPageCurrent(position, false);
		}
	}
}
