/*
 * Shows one article's pages in a vertical PagedViewEventWell, with a vertical dot indicator beside
 * it, and keeps the article model, pager and indicator in step. updateModel copies the article's
 * pages into the list behind the adapter, jumps the pager to the article's stored offset and
 * resizes the indicator. Settled page changes are written back into the model with setOffset.
 * onItemClick forwards taps to the StackBar given to setStackBarController, so that call must come
 * before any tap.
 */
package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import app.reader.stats.ResourceIds;

public class PagedArticleItem extends LinearLayout implements
		IGenItemObserver<StackBarArticleModel>, PagedView.OnPagedViewChangeListener,
		PagedView.OnPagedItemClickListener {

	private AFGenAdapter<StackBarPageModel> pageAdapter;
	private StackBarArticleModel articleModel;
	/**
	 * Static, so the value set by setStackBarController is shared by every instance and used by
	 * initViews of any created later.
	 */
	private static int pageSize = 250;
	private PageIndicator pageIndicator;
	private PagedViewEventWell pager;
	private List<StackBarPageModel> pageModels;
	private StackBar stackBar;

	public PagedArticleItem(Context context) {
		super(context);
		initViews();
	}

	@Override
	public void onPageScrolled(PagedView pagedView) {
		// Follows the page under the scroll position during drags, not only settled pages.
		pageIndicator.setActiveDot(pagedView.getCurrentPageWithScroll());
	}

	@Override
	public void onPageScrollEnded(PagedView pagedView) {

	}

	@Override
	public void onPageChanged(PagedView pagedView, int oldPosition,
			int newPosition) {
		pageIndicator.setActiveDot(newPosition);
		articleModel.setOffset(newPosition);
	}

	@Override
	public void onItemClick(View v, int pagePosition) {
		PagedPageItem pagedPageItem = (PagedPageItem) v;
		StackBarPageModel model = pagedPageItem.getModel();
		// Forwards the tap with the page model's left value and page index.
		stackBar.dispatchItemClick(v, model.getLeft(), model.getPageIndex());
	}

	protected void initViews() {

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		setLayoutParams(layoutParams);

		// --- INSIDE ARTICLE PANEL
		LinearLayout articleLayout = new LinearLayout(getContext());
		articleLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		articleLayout.setOrientation(HORIZONTAL);
		addView(articleLayout);

		pageModels = new ArrayList<StackBarPageModel>();
		pageAdapter = (AFGenAdapter<StackBarPageModel>) new AFGenAdapter<StackBarPageModel>(
				getContext(), pageModels, PagedPageItem.class);

		pager = new PagedViewEventWell(getContext());
		LayoutParams pagerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		pagerLayoutParams.weight = 1;
		pager.setLayoutParams(pagerLayoutParams);
		pager.setOrientation(LinearLayout.VERTICAL);
		pager.setPageSize(pageSize);
		pager.setAdapter(pageAdapter);

		pager.setOnPageChangeListener(this);
		pager.setOnPagedItemClickListener(this);

		pageIndicator = new PageIndicator(getContext());

		// define the page indicator view params (center horizontally, top of its layout)
		LayoutParams params = new LayoutParams(40, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		pageIndicator.setLayoutParams(params);

		pageIndicator.setActiveDot(0);
		pageIndicator.setDotCount(pageAdapter.getCount());
		pageIndicator.setOrientation(LinearLayout.VERTICAL);
		pageIndicator.setGravity(Gravity.TOP);
		pageIndicator.setDotDrawable(getContext().getResources().getDrawable(ResourceIds.PAGE_INDICATOR_DOT));

		articleLayout.addView(pager);
		articleLayout.addView(pageIndicator);
	}

	@Override
	public void updateModel(StackBarArticleModel model) {
		this.articleModel = model;

		// Left and right margins are each half the article width; both lines change the same
		// params object.
		LayoutParams params = (LayoutParams) getLayoutParams();
		params.leftMargin = (int) (articleModel.getWidth() / 2.0f);

		params = (LayoutParams) getLayoutParams();
		params.rightMargin = (int) (articleModel.getWidth() / 2.0f);

		// The list is refilled in place because the adapter was built around this same list
		// object.
		pageModels.clear();
		pageModels.addAll(articleModel.getPages());
		pageAdapter.notifyDataSetChanged();

		pager.jumpToPage(articleModel.getOffset());

		int padding = (int) (articleModel.getWidth() / 2.0f);

		pageIndicator.setPadding(0, padding, 0, 0);

		pageIndicator.setActiveDot(articleModel.getOffset());
		pageIndicator.setDotCount(pageAdapter.getCount());
		// INVISIBLE keeps the indicator's space, so the pager's width stays the same for
		// single-page articles.
		if (pageAdapter.getCount() > 1) {
			pageIndicator.setVisibility(View.VISIBLE);
		} else {
			pageIndicator.setVisibility(View.INVISIBLE);
		}

		requestLayout();
	}

	public void setStackBarController(StackBar stackBar) {
		this.stackBar = stackBar;
		// One page spans an item plus the gap after it.
		pageSize = stackBar.getStackBarDescription().getItemSize() + stackBar.getStackBarDescription().getItemSpacing();
		pager.setPageSize(pageSize);

		// Setting the same adapter again resets the pager to page 0 and rebuilds its children with
		// the new page size.
		pager.setAdapter(pageAdapter);
		stackBar.gestureView.addEventWell(pager);
	}

	public StackBarArticleModel getModel() {
		return articleModel;
	}

	public PagedViewEventWell getPager() {
		return pager;
	}

	public void setPosition(int position) {
		pager.jumpToPage(position);
	}

}
