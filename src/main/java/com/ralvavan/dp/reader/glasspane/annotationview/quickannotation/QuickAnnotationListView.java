/*
 * Hosts quick annotation rows in a swipe-to-undo recycler list. initViews adds a divider
 * decoration. The adapter factory builds a QuickAnnotationItemView for view type 100, and the
 * SortedList data source passes every insert, removal, move and change straight to the adapter's
 * notify methods. The reader theme is stored here and handed to each row only when the row is
 * created, so setReaderTheme has to run before rows are built.
 */
package com.ralvavan.dp.reader.glasspane.annotationview.quickannotation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.SortedList;

import com.ralvavan.dp.reader.model.annotations.BaseAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;
import com.ralvavan.dp.reader.widget.recyclerview.ListItem;
import com.ralvavan.dp.reader.widget.undo.UndoRecyclerView;

import app.annotations.AnnotationDivider;
import app.reader.stats.ResourceIds;

public class QuickAnnotationListView extends UndoRecyclerView<ListItem> {

	/**
	 * Read only when a view holder is created; rows built earlier keep the theme they were given.
	 * It must be set before the first row is made, because the row constructor reads the theme's
	 * icon colour.
	 */
	private UserInterfaceService.Theme readerTheme = null;
	
	public QuickAnnotationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		super.initViews();
		//set ItemDecoration
		recyclerView.addItemDecoration(new AnnotationDivider(getContext(), getResources().getDrawable(ResourceIds.listDivider)));

	}

	@Override
	protected GenericRecyclerAdapter.ViewHolderFactory createAdapterFactory() {
		return new GenericRecyclerAdapter.ViewHolderFactory() {

			@Override
			public GenericRecyclerAdapter.ItemHolder createViewHolder(ViewGroup parent, int viewType) {
				switch (viewType) {
					// Only view type 100 produces a row; any other view type returns null.
					case 100:
                        return new GenericRecyclerAdapter.ItemHolder<>(new QuickAnnotationItemView(getContext(), internalController, readerTheme));
					default:
						return null;
				}
			}
		};
	}

	@Override
	protected SortedList<ListItem> createDataSource() {
		return new SortedList<ListItem>(ListItem.class,
								new SortedList.Callback<ListItem>() {

									// Every pair compares as equal, so the list order is not
									// derived from the annotations' content.
									@Override
									public int compare(ListItem a, ListItem b) {
										return 0;
									}

									@Override
									public void onInserted(int position, int count) {
										adapter.notifyItemRangeInserted(position, count);
									}

									// Because contents are never reported as the same, SortedList
									// treats a re-added matching item as changed and rebinds its
									// row through onChanged.
									@Override
									public boolean areContentsTheSame(ListItem oldItem, ListItem newItem) {
										return false;
									}

									// Two items are the same when their wrapped values are equal.
									// Both values are cast to BaseAnnotation, so a value of any
									// other type throws ClassCastException here.
									@Override
									public boolean areItemsTheSame(ListItem item1, ListItem item2) {
										return ((BaseAnnotation) item1.getValue()).equals((BaseAnnotation)item2.getValue());
									}

									@Override
									public void onRemoved(int position, int count) {
										adapter.notifyItemRangeRemoved(position, count);
									}

									@Override
									public void onMoved(int fromPosition, int toPosition) {
										adapter.notifyItemMoved(fromPosition, toPosition);

									}

									@Override
									public void onChanged(int position, int count) {
										adapter.notifyItemRangeChanged(position, count);

									}
								});
	}

	/**
	 * Returns the empty view's first child when the empty view is a ViewGroup and that child is a
	 * TextView; in every other case it returns null.
	 */
	@Override
	protected TextView getTextFromEmptyView() {
		if(emptyView instanceof ViewGroup) {
			View view = ((ViewGroup) emptyView).getChildAt(0);
			if(view instanceof TextView) {
				return (TextView) view;
			}
		}
		return null;
	}

	public void setReaderTheme(UserInterfaceService.Theme readerTheme) {
		this.readerTheme = readerTheme;
	}
}
