/*
 * Binds a list of rows, each itself a list of cells, to AFGridItem views created by reflection
 * from the given class. Each row view receives its place in the list, the shared click listener
 * and the whole row list. AFGridItem.updateModel then splits that row list into columns.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

public class AFGenGridAdapter<T> extends BaseAdapter {

	private Context _context;
	private List<List<T>> _dataItems;
	private AFGridItem.OnGridItemClickListener _onGridItemClickListener;
	private Class<?> _classItem;

	public AFGenGridAdapter(Context context, List<List<T>> dataItems, Class<?> classItem, AFGridItem.OnGridItemClickListener onGridItemClickListener) {
		_context = context;
		_dataItems = dataItems;
		_classItem = classItem;
        _onGridItemClickListener = onGridItemClickListener;
	}
	
	@Override
	public int getCount() {
		return _dataItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _dataItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent)
	{
		// Recycled views are reused without a type check, and only AFGridItem is accepted below.
		if (null == view)
        {
		 	try
	        {
	            Constructor<?> ctor = _classItem.getConstructor(Context.class);
	            view = (View) ctor.newInstance(_context);
	
	        } catch (Exception e)
	        {
	            Log.e("AFGenAdapter", "Error when creating item : " + e.getMessage());
	        }
        }

		if (view instanceof AFGridItem)
        {
			AFGridItem item = (AFGridItem)view;                    
			// With rows [[a,b,c],[d]] the count is 2, so row 0 is First and row 1 is Last; a lone
			// row is Alone because that test comes first.
			if (position == 0 && (position == getCount()-1))
			{
				item.setItemPosition(AFGridItem.ItemPosition.Alone, position);
			}
			else if (position == 0)
			{
			    item.setItemPosition(AFGridItem.ItemPosition.First, position);            
			}
			else if (position == getCount()-1)
			{
			    item.setItemPosition(AFGridItem.ItemPosition.Last, position);            
			}
			else
			{
				item.setItemPosition(AFGridItem.ItemPosition.Middle,  position);
			}

			// The listener is set on each bind, so a freshly created view also receives it.
			item.setOnGridItemClickListener(_onGridItemClickListener);	
			item.updateModel(_dataItems.get(position));
        }
        else
        {
            throw new ClassFormatError(view.getClass().getName() + " is not supported in AFGenGridAdapter.");
        }

        return  view;
	}
}
