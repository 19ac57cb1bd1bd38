/*
 * Runs a fixed sequence of decorators in array order, feeding each one the bitmap returned by the
 * step before it. When a step returns a different bitmap, the one it was given is recycled. Setup
 * calls are forwarded to every member in the same order. Whether the chain depends on drawable
 * state is decided once, in the constructor, from its members.
 */
package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The decorators call chain. The decorators are executed in their array order.
 */
public class ChainDecorator
	extends ImageDecoratorAdapter
{
	//-------------------------------------------------------------------------------------
	// Members
	//-------------------------------------------------------------------------------------

	private final ImageDecorator[] _chain;

	/**
	 * True if at least one member reported dependsOnDrawableState when the chain was built; the
	 * result is cached and not re-queried.
	 */
	private final boolean _stateful;

	//-------------------------------------------------------------------------------------
	// Construction Patterns
	//-------------------------------------------------------------------------------------

	/**
	 * Constructor.
	 *
	 * @param decoratorsToChain the decorators to chain
	 */
	public ChainDecorator(final ImageDecorator... decoratorsToChain)
	{
		// The varargs array is kept by reference, so a caller that passes its own array shares it
		// with the chain.
		_chain = decoratorsToChain;

		boolean stateful = false;

		// The scan stops at the first stateful member; an empty chain stays non-stateful.
		for (final ImageDecorator id : decoratorsToChain)
		{
			if (id.dependsOnDrawableState())
			{
				stateful = true;

				break;
			}
		}

		_stateful = stateful;
	}

	//-------------------------------------------------------------------------------------
	// ImageDecoratorAdapter
	//-------------------------------------------------------------------------------------

	@Override
	public Bitmap processBitmap(Bitmap bitmap, Canvas verificationBitmap)
	{
		for (final ImageDecorator id : _chain)
		{
			// With members A then B, A receives the input and B receives whatever A returned.
			final Bitmap res = id.decorateBitmap(bitmap, verificationBitmap);

			// The decorator returned a new bitmap, release the previous one.
			if (bitmap != res)
			{
				// This also applies to the caller's input bitmap, which is recycled if the first
				// member replaces it.
				bitmap.recycle();
			}

			bitmap = res;
		}

		// An empty chain returns the input unchanged.
		return bitmap;
	}

	@Override
	public void setup(int width, int height, int[] maxSize, int backgroundColor, int defaultWidth, int defaultHeight)
	{
		for (int i = 0; i < _chain.length; i++)
		{
			_chain[i].setup(width, height, maxSize, backgroundColor, defaultWidth, defaultHeight);
		}
	}

	@Override
	public boolean dependsOnDrawableState()
	{
		return _stateful;
	}

	//-------------------------------------------------------------------------------------
	// Public method
	//-------------------------------------------------------------------------------------
	/**
	 * Return decorator chain.
	 *
	 * @return decorator chain
	 */
	public ImageDecorator[] getChain()
	{
		// Returns the internal array itself, not a copy.
		return _chain;
	}
}
