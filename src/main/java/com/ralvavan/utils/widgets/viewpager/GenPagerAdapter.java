/*
 * Supplies ViewPager pages by creating one view per data item through reflection on the given view
 * class, which needs a public constructor taking a Context and must implement PagerItemListener.
 * instantiateItem builds the view, tags it with its position, adds it to the pager and pushes the
 * item into it through updateModel. destroyItem removes the view again. Because getItemPosition
 * always answers POSITION_NONE, every notify rebuilds all pages.
 */
package com.ralvavan.utils.widgets.viewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.lang.reflect.Constructor;
import java.util.List;

public class GenPagerAdapter<T> extends PagerAdapter {
	
	protected Context _context;
	protected List<T> _dataItems;
	protected Class<?> _classItem;
	
	/**
	 * @param context
	 * @param dataItems {@link List} of objects
	 * @param classItem {@link Class} of each page view
	 */
	public GenPagerAdapter(Context context, List<T> dataItems, Class<?> classItem) {
		_context = context;
		_dataItems = dataItems;
		_classItem = classItem;
	}

	private void updateModel(View view, T item) {
		if(view instanceof PagerItemListener){
			((PagerItemListener) view).updateModel(item);
		}
		else{
			// Pages that do not implement PagerItemListener stop instantiateItem with this error
			// after they have already been added to the pager.
			throw new ClassFormatError(view.getClass().getName() + " is not supported in GenPagerAdapter.");
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		T item = _dataItems.get(position);
		
		View page = null;
		try {
			Constructor<?> constructor = _classItem.getConstructor(Context.class);
			page = (View) constructor.newInstance(_context);
		} catch (Exception e) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, "AFGenAdapter", "Error when creating item : ", e);
		}

		// If construction fails, the error is only logged and null is returned, so no view is
		// added for that position.
		if (page != null) {
			page.setTag(position);
			((ViewPager) container).addView(page);
			updateModel(page, item);

		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public int getCount() {
		return _dataItems.size();
	}

	@Override
	public boolean isViewFromObject(View container, Object view) {
		// Each page view is also its own key object, so an identity comparison is enough.
		return container == view;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// return POSITION_NONE so the adapter will call instantiateItem each time the adapter is notified of a set and reset
		return POSITION_NONE;
	}
}
