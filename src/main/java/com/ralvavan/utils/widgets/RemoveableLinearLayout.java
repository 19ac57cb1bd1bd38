package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that fades in when it is attached and fades out on hide(), telling its listener
 * when each fade is over.
 */
public class RemoveableLinearLayout extends LinearLayout
{
	private static final long FADE_DURATION = 200;

	private OnAnimationEndListener _onAnimationEndListener;
	private boolean _animating;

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
	 * Fades the layout in.
	 */
	public void show()
	{
		setVisibility(View.VISIBLE);
		setAlpha(0f);
		_animating = true;
		animate().alpha(1f).setDuration(FADE_DURATION).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				_animating = false;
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
		animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				_animating = false;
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
}
