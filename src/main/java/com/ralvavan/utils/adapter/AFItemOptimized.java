package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Item holding informations like item position ( first, middle, last, alone )
 */
public abstract class AFItemOptimized<T> extends LinearLayout implements IGenItemObserver<T>
{
	/**
	 * Position of the row within its group, used to pick one of four background resource ids.
	 */
	public static enum ItemPosition
	{
		First,
		Middle,
		Last,
		Alone
	}

	private ItemPosition _itemPosition;
	private int _itemReelPosition;

	/**
	 * -1 marks a resource as unset; for it, setBackgroundResource is skipped and the old
	 * background stays.
	 */
	private int _resTopBackgroundItem = -1;
	private int _resMiddleBackgroundItem = -1;
	private int _resBottomBackgroundItem = -1;
	private int _resAloneBackgroundItem = -1;

	/**
	 * Constructor of AFItemOptimized.
	 * 
	 * @param context A Context.
	 */
	public AFItemOptimized(Context context)
	{
		super(context);
		
		// Starts as Middle, so a first bind as Middle leaves the background until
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
     * Set the item position and item reel position.
     *
     * @param itemPosition The item position.
     * @param reelPosition The item reel position.
     */
    public void setItemPosition(ItemPosition itemPosition, int reelPosition)
    {
        // The reel position is updated on every call, but backgrounds only on a type change.
        if (_itemPosition != itemPosition) // Setting the extra value only if the item position changed.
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

        // Applies the resource for the current position at once, so order relative to binding does
        // not matter.
        int backgroundRes = getResBackground();
        if (backgroundRes != -1)
        {
            setBackgroundResource(backgroundRes);
        }
    }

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

}
