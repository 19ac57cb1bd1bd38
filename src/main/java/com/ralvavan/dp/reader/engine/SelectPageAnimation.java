/*
 * When its animation starts, runs the base handling, moves the article pager at `position` to
 * nested page `page`, and then navigates the reader there without animation. Nothing happens when
 * there is no pager.
 */
package com.ralvavan.dp.reader.engine;

import android.view.animation.Animation;

import app.reader.view.DocumentPagerView;

class SelectPageAnimation extends ReaderView.SpreadTransitionListener {
	final ReaderView readerView;
	final int position;
	final int page;
	
	SelectPageAnimation(ReaderView readerView, DocumentPagerView layout, int position, int page) {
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
			
			// A page of -1 means no particular page, so the reader navigates to the article alone
			// instead of to a spread.
			if (page != -1) {
				readerView.navigateToSpread(position, page, false);
			} else {
				readerView.navigateToArticle(position, false);
			}
		}
	}

}
