package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * A LinearLayout that fades in when it is attached and fades out on hide(), telling its listener
 * when each fade is over.
 */
public class RemoveableLinearLayout extends LinearLayout
{
	private static final long FADE_DURATION = 200;

	private OnAnimationEndListener _onAnimationEndListener;
	private boolean _animating;
	private DisplayStateType _state = DisplayStateType.REMOVED;

	public RemoveableLinearLayout(Context context)
	{
		super(context);
	}

	public RemoveableLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnAnimationEnd(OnAnimationEndListener listener)
	{
		_onAnimationEndListener = listener;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		show();
	}

	/**
	 * Attaches the layout without its fade in: for subclasses that show themselves.
	 */
	protected void superclassOnAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	/**
	 * Fades the layout in.
	 */
	public void show()
	{
		setVisibility(View.VISIBLE);
		setAlpha(0f);
		_animating = true;
		_state = DisplayStateType.ADDING;
		animate().alpha(1f).setDuration(FADE_DURATION).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				_animating = false;
				_state = DisplayStateType.ADDED;
				if (_onAnimationEndListener != null)
				{
					_onAnimationEndListener.onFinishedAppear(RemoveableLinearLayout.this);
				}
			}
		});
	}

	/**
	 * Fades the layout out, then hides it.
	 */
	public void hide()
	{
		_animating = true;
		_state = DisplayStateType.REMOVING;
		animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				_animating = false;
				_state = DisplayStateType.REMOVED;
				setVisibility(View.GONE);
				if (_onAnimationEndListener != null)
				{
					_onAnimationEndListener.onFinishedDisappear(RemoveableLinearLayout.this);
				}
			}
		});
	}

	/**
	 * True while a fade in or out runs.
	 */
	public boolean isBeingAnimated()
	{
		return _animating;
	}

	public DisplayStateType getDisplayStateType()
	{
		return _state;
	}

	/**
	 * Fades the layout out, then takes it out of its parent. Does nothing while it has no parent
	 * or is already being removed.
	 */
	public void removeFromParentView()
	{
		if (!(getParent() instanceof ViewGroup) || _state == DisplayStateType.REMOVING)
		{
			return;
		}
		_animating = true;
		_state = DisplayStateType.REMOVING;
		animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				_animating = false;
				if (getParent() instanceof ViewGroup)
				{
					((ViewGroup) getParent()).removeView(RemoveableLinearLayout.this);
				}
				_state = DisplayStateType.REMOVED;
				if (_onAnimationEndListener != null)
				{
					_onAnimationEndListener.onFinishedDisappear(RemoveableLinearLayout.this);
				}
			}
		});
	}

	/**
	 * Shows the layout in the given parent: added to it if it is in no parent yet (it fades in
	 * when attached), faded in again if it was hidden.
	 */
	public void display(FrameLayout parent)
	{
		if (getParent() == null)
		{
			parent.addView(this);
		}
		else if (_state == DisplayStateType.REMOVING || _state == DisplayStateType.REMOVED)
		{
			show();
		}
	}

	/**
	 * Hides the layout while it shows or comes in, else displays it in the given parent.
	 */
	public void toggleVisibility(FrameLayout parent)
	{
		if (_state == DisplayStateType.ADDED || _state == DisplayStateType.ADDING)
		{
			hide();
		}
		else
		{
			display(parent);
		}
	}
}
