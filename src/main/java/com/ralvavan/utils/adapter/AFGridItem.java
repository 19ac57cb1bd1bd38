package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Base grid row: holds the row's position type, background resources and a click listener for its
 * columns.
 */
public abstract class AFGridItem<T> extends LinearLayout
{
    public static enum ItemPosition
    {
        First,
        Middle,
        Last,
        Alone
    }
    
    public interface OnGridItemClickListener
    {
        public void onGridItemClick(View view, int position, int subPosition);
    }

	private ItemPosition _itemPosition;
	private int _itemReelPosition;
    private OnGridItemClickListener _onGridItemClickListener;
    private int _nbrColumns;
	
	/**
	 * -1 means no resource set; that background is then left untouched.
	 */
	private int _resTopBackgroundItem = -1;
	private int _resMiddleBackgroundItem = -1;
	private int _resBottomBackgroundItem = -1;
	private int _resAloneBackgroundItem = -1;

	public AFGridItem(Context context)
	{
		super(context);
		
		// Starts as Middle, so a first bind as Middle does not apply the middle background until
		// setMultipleBackground is called.
		_itemPosition = ItemPosition.Middle;
	}
	
	/**
     * Returns the current background resource depending the item position.
     *
     * @return The background resource.
     */
    protected int getResBackground()
    {
        if(_itemPosition == ItemPosition.First)
            return _resTopBackgroundItem;
        else if(_itemPosition == ItemPosition.Last)
            return _resBottomBackgroundItem;
        else if(_itemPosition == ItemPosition.Middle)
            return _resMiddleBackgroundItem;
        
        // Alone is the only remaining case, so it is the fallback.
        return _resAloneBackgroundItem;
    }

    /**
     * Call when click on item
     */
    public void performOnItemClick(int position, int subPosition)
    {
        if (null != _onGridItemClickListener)
        {
            // Reports this row together with the row position and column index inside it.
            _onGridItemClickListener.onGridItemClick(this, position, subPosition);
        }
    }

    /**
     * Set the item position and item reel position.
     *
     * @param itemPosition The item position.
     * @param reelPosition The item reel position.
     */
    public void setItemPosition(ItemPosition itemPosition, int reelPosition)
    {
        // Backgrounds are only reapplied when the type changes, avoiding redundant
        // setBackgroundResource calls on recycled rows.
        if (! _itemPosition.equals(itemPosition)) // Setting the extra value only if the item position changed.
		{
			_itemPosition = itemPosition;

            int backgroundRes = getResBackground();
			if (backgroundRes != -1)
			{
                setBackgroundResource(backgroundRes);
			}
		}

		_itemReelPosition = reelPosition;
	}
	
	/**
     * Set the background resources of the items.
     *
     * @param firstItemBackground A background resource.
     * @param middleItemBackground A background resource.
     * @param lastItemBackground A background resource.
     * @param aloneItemBackground A background resource.
     */
    public void setMultipleBackground(int firstItemBackground, int middleItemBackground, int lastItemBackground, int aloneItemBackground) {

        _resTopBackgroundItem = firstItemBackground;
        _resMiddleBackgroundItem = middleItemBackground;
        _resBottomBackgroundItem = lastItemBackground;
        _resAloneBackgroundItem = aloneItemBackground;

        // Applies the resource for the current position right away, so it may be called before or
        // after binding.
        int backgroundRes = getResBackground();
        if (backgroundRes != -1)
        {
            setBackgroundResource(backgroundRes);
        }
    }

    /**
     * Update the model.
     *
     * @param object The object.
     */
    public void updateModel(List<T> object)
    {
        // The column count follows the row's list size, so rows may differ in width; an empty list
        // prepares zero columns.
        _nbrColumns = object.size();
        // Columns are prepared before filling so subclasses can create or hide column views for
        // this count.
        prepareColumns(_nbrColumns);

        for (int i = 0; i < _nbrColumns; i++)
        {
            updateColumnModel(object.get(i), i, _nbrColumns);
        }
    }

    /**
     * Prepare grid items view
     *
     * @param totalColumns The total columns.
     */
    public abstract void prepareColumns(int totalColumns);

    /**
     * Update the model.
     *
     * @param object The object.
     * @param position The position of the item.
     * @param count The total number of item.
     */
    public abstract void updateColumnModel(T object, int position, int count);

    /**
     * Returns the position of the item.
     *
     * @return The position of the item.
     */
    public int getItemReelPosition()
	{
		return _itemReelPosition;
	}

    /**
     * Returns the type of the position of the item.
     *
     * @return The type of the position of the item.
     */
	public ItemPosition getItemTypePosition()
	{
		return _itemPosition;
	}

    /**
     * Returns number column.
     *
     * @return The number column.
     */
    public int getNbrColumns()
    {
        return _nbrColumns;
    }

    /**
     * Returns the listener of the item.
     *
     * @return The listener of the item.
     */
    public OnGridItemClickListener getOnItemClickListener()
    {
        return _onGridItemClickListener;
    }

    /**
     * Define the listener of the item.
     *
     * @param itemClickListener The listener.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener itemClickListener)
    {
        _onGridItemClickListener = itemClickListener;
    }
}
