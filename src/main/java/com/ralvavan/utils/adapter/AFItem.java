package com.ralvavan.utils.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

/**
 * Item holding informations like item position ( first, middle, last, alone )
 */
public abstract class AFItem<T> extends LinearLayout implements IGenItemObserver<T>
{
	/**
	 * Position of the row within its group, used to pick one of four background drawables.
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
	 * A null drawable means keep whatever background the view already has.
	 */
	private Drawable _firstItemBackground = null;
	private Drawable _middleItemBackground = null;
	private Drawable _lastItemBackground = null;
	private Drawable _aloneItemBackground = null;

	/**
	 * Constructor of AFItem.
	 * 
	 * @param context A Context.
	 */
	public AFItem(Context context)
	{
		super(context);
		
		// Starts as Middle, so binding as Middle first keeps the view's initial background until
		// setMultipleBackground runs.
		_itemPosition = ItemPosition.Middle;
	}
	
	/**
	 * Returns the current background drawable depending the item position.
	 * 
	 * @return The background drawable.
	 */
	private Drawable getBackgroundDrawable()
	{
          if(_itemPosition == ItemPosition.First)
          {
              return _firstItemBackground;
          }
          else if(_itemPosition == ItemPosition.Last)
          {
            return _lastItemBackground;
          }
          else if(_itemPosition == ItemPosition.Alone)
          {
        	  return _aloneItemBackground;
          }
          else
          {
              return _middleItemBackground;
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
		// Compared by identity, which is sufficient for enum constants.
		if (_itemPosition != itemPosition) // Setting the extra value only if the item position changed.
		{
			_itemPosition = itemPosition;

			Drawable backgroundDrawable = getBackgroundDrawable();
			if (backgroundDrawable != null)
			{
				// Applied only when a drawable exists for the new position; otherwise the previous
				// background stays.
				setBackgroundDrawable(backgroundDrawable);
			}
		}

		_itemReelPosition = reelPosition;
	}
	
	/**
	 * Set the backgrounds drawable items.
	 * 
	 * @param firstItemBackground A Drawable.
	 * @param middleItemBackground A Drawable.
	 * @param lastItemBackground A Drawable.
	 * @param aloneItemBackground A Drawable.
	 */
	public void setMultipleBackground(Drawable firstItemBackground, Drawable middleItemBackground, Drawable lastItemBackground, Drawable aloneItemBackground)
	{

		_firstItemBackground = firstItemBackground;
		_middleItemBackground = middleItemBackground;
		_lastItemBackground = lastItemBackground;
		_aloneItemBackground = aloneItemBackground;
		
		// Reapplied immediately so changing drawables takes effect without rebinding.
		Drawable backgroundDrawable = getBackgroundDrawable();
		if (backgroundDrawable != null)
		{
			setBackgroundDrawable(backgroundDrawable);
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
