/*
 * Binds a flat list to list rows whose views are built by reflection from a given class and filled
 * per position. getView discards recycled views of unsupported kinds and creates a new one through
 * initializeView. It then tags AFItem and AFItemOptimized rows with their place in the list before
 * passing the row's data to updateModel.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.lang.reflect.Constructor;
import java.util.List;

public class AFGenAdapter<T> extends BaseAdapter {

    protected Context _context;
    protected Class<?> _classItem;
    protected List<T> _dataItems;

    public AFGenAdapter(Context context, List<T> dataItems, Class<?> classItem) {
        _context = context;
        _dataItems = dataItems;
        _classItem = classItem;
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
        // The id is the row index, so it changes whenever items shift in the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled view that matches none of the three supported types is dropped so that a
        // correctly typed one is created instead.
        if (null != view && !isHandled(view)) {
            view = null;
        }

        if (null == view) {
            view = initializeView(view);
        }

        if (view instanceof AFItem) {
            AFItem item = (AFItem) view;
            // Alone is tested first because a single-row list would also pass the First test: with
            // 1 row, position 0 is Alone; with 3 rows, 0 is First, 1 Middle and 2 Last.
            if (position == 0 && position == getCount() - 1) {
                item.setItemPosition(AFItem.ItemPosition.Alone, position);
            } else if (position == 0) {
                item.setItemPosition(AFItem.ItemPosition.First, position);
            } else if (position == getCount() - 1) {
                item.setItemPosition(AFItem.ItemPosition.Last, position);
            } else {
                item.setItemPosition(AFItem.ItemPosition.Middle, position);
            }

            item.updateModel(_dataItems.get(position));
        } else if (view instanceof AFItemOptimized) {
            AFItemOptimized item = (AFItemOptimized) view;
            if (position == 0 && position == getCount() - 1) {
                item.setItemPosition(AFItemOptimized.ItemPosition.Alone, position);
            } else if (position == 0) {
                item.setItemPosition(AFItemOptimized.ItemPosition.First, position);
            } else if (position == getCount() - 1) {
                item.setItemPosition(AFItemOptimized.ItemPosition.Last, position);
            } else {
                item.setItemPosition(AFItemOptimized.ItemPosition.Middle, position);
            }

            if (position > -1 && position < _dataItems.size()) {
                item.updateModel(_dataItems.get(position));
            }
        } else if (view instanceof IGenItemObserver) {
            // Reached only by observers that are neither item type; AFItem and AFItemOptimized
            // implement IGenItemObserver too, so they must be tested earlier or their position
            // would never be set.
            IGenItemObserver itemObserver = (IGenItemObserver) view;
            itemObserver.updateModel(_dataItems.get(position));
        } else {
            throw new ClassFormatError(view.getClass().getName() + " is not supported in AFGenAdapter.");
        }

        return view;
    }

    protected View initializeView(View view) {
        try {
            // The item class must expose a public constructor taking only a Context; on any
            // reflection failure the error is logged and the incoming view, which is null when
            // called from getView, is returned.
            Constructor<?> ctor = _classItem.getConstructor(Context.class);
            view = (View) ctor.newInstance(_context);
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "AFGenAdapter", "Error when creating item : ", e);
        }
        return view;
    }

    @SuppressWarnings("rawtypes")
    private boolean isHandled(View view) {
        return view instanceof AFItem || view instanceof AFItemOptimized || view instanceof IGenItemObserver;
    }
}
