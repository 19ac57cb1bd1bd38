package com.ralvavan.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Adapter manage separator and items
 */
public class AFGenSeparatorAdapter<T> extends AFGenAdapter<T>
{
	// List of position where are the separators in the list
	private List<Integer> _separatorPositions = new ArrayList<Integer>();
	
	/**
	 * Constructor
	 * 
	 * @param context The Context.
	 * @param dataItems The list of data items.
	 * @param classItem The class item.
	 */
	public AFGenSeparatorAdapter(Context context, List<T> dataItems, Class<?> classItem)
	{
		// Separator rows share the data list; positions listed in _separatorPositions mark them.
		super(context, dataItems, classItem);
	}
	
	/**
	 * Update the view on the adapter
	 * 
	 * @param position The position of the view
	 * @param view The view to reuse, or null
	 * 
	 * @return The updated view
	 */
	public View getView(int position, View view, ViewGroup parent)
	{
		// Recycled views are reused without checking their type, unlike the parent adapter.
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

		// Check if the view is a instance of af item
		if (view instanceof AFItem)
        {
			AFItem item = (AFItem)view;                    
			// Rows next to a separator are treated like list ends, so each group gets its own
			// First and Last. Example: separators at 0 and 4 in 7 rows give 1 First, 2 and 3
			// Middle and Last, 5 First, 6 Last.
			if ((position == 0 || _separatorPositions.contains(position -1)) && (position == getCount()-1 || _separatorPositions.contains(position + 1)))
			{
				item.setItemPosition(AFItem.ItemPosition.Alone, position);
			}
			else if (position == 0 || _separatorPositions.contains(position -1))
			{
			    item.setItemPosition(AFItem.ItemPosition.First, position);
			}
			else if (position == getCount()-1 || _separatorPositions.contains(position + 1))
			{
			    item.setItemPosition(AFItem.ItemPosition.Last, position);           
			}
			else
			{
				item.setItemPosition(AFItem.ItemPosition.Middle,  position);
			}
                
			item.updateModel(_dataItems.get(position));
        }
		// Check if the view is a instance of af item optimized
        else if (view instanceof AFItemOptimized)
        {
            AFItemOptimized item = (AFItemOptimized) view;
            if ((position == 0 || _separatorPositions.contains(position - 1)) && (position == getCount() - 1 || _separatorPositions.contains(position + 1)))
            {
                item.setItemPosition(AFItemOptimized.ItemPosition.Alone, position);
            }
            else if (position == 0 || _separatorPositions.contains(position - 1))
            {
                item.setItemPosition(AFItemOptimized.ItemPosition.First, position);
            }
            else if (position == getCount() - 1 || _separatorPositions.contains(position + 1))
            {
                item.setItemPosition(AFItemOptimized.ItemPosition.Last, position);
            }
            else
            {
                item.setItemPosition(AFItemOptimized.ItemPosition.Middle, position);
            }

            item.updateModel(_dataItems.get(position));
        }
		// Check if the view is instance of IGenItemObserver
        else if (view instanceof IGenItemObserver)
        {
            IGenItemObserver itemObserver = (IGenItemObserver) view;
            itemObserver.updateModel(_dataItems.get(position));
        }
        else
        {
            // A failed construction leaves view null, so this line then throws a
            // NullPointerException.
            throw new ClassFormatError(view.getClass().getName() + " is not supported in AFGenSeparatorAdapter.");
        }

        return  view;
	}
	
	/**
	 * Add a separator at the position
	 * 
	 * @param position The position of the separator
	 */
	public void addSeparator(int position)
	{
		// Duplicates are allowed; removeSeparator removes only one occurrence.
		_separatorPositions.add(position);
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
		// Needed so the list view consults isEnabled and separators are not clickable.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return !_separatorPositions.contains(position);
	}
	
	/**
	 * Remove a separator at the position
	 * 
	 * @param position The position of the separator
	 */
	public void removeSeparator(Integer position)
	{
		// Takes Integer so remove(Object) is called; an int argument would remove by index
		// instead.
		_separatorPositions.remove(position);
	}
}
