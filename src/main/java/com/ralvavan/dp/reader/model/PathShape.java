/*
 * Mutable set of drawing attributes around an android Path: pivot, origin, scale, mode, blend
 * mode, mirroring, lock, visibility, repeat count and z-index. The fields are protected, so
 * subclasses use them directly. clone makes a shallow copy through Object.clone, so the copy and
 * the original share one Path object.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Path;

public class PathShape implements Cloneable{
	protected Path path = new Path();
	/**
	 * The pivot defaults to the centre (0.5, 0.5), and the scale to 1 on both axes.
	 */
	protected float pivotX = 0.5f;
	protected float pivotY = 0.5f;
	protected int mode = 0;
	/**
	 * The origin is in whole units and defaults to 0, 0.
	 */
	protected int originX, originY;
	protected boolean visible = false;
	protected float scaleX = 1, scaleY = 1;
	protected int blendMode = 0;
	protected boolean mirrored = false;
    protected boolean locked = false;
    protected int repeatCount = 0;
    protected int zIndex = 0;
   
	public PathShape()
	{
		super();
	}
	
	@Override
	public Object clone()
	{
		PathShape cloned = null;
		try
		{
			// Because the class implements Cloneable, super.clone succeeds here; the catch branch
			// would return null.
			cloned = (PathShape) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return (Object) cloned;
	}

	public int getOriginY()
	{
		return originY;
	}

	public int getRepeatCount()
	{
		return repeatCount;
	}

	public int getMode()
	{
		return mode;
	}

	public int getOriginX()
	{
		return originX;
	}

	public float getPivotX()
	{
		return pivotX;
	}

	public float getPivotY()
	{
		return pivotY;
	}

	public Path getPath()
	{
		return path;
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public boolean isMirrored()
	{
		return mirrored;
	}

	public void setOriginY(int originY)
	{
		this.originY = originY;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setRepeatCount(int repeatCount)
	{
		this.repeatCount = repeatCount;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setOriginX(int originX)
	{
		this.originX = originX;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public void setPivotX(float pivotX)
	{
		this.pivotX = pivotX;
	}

	public void setPivotY(float pivotY)
	{
		this.pivotY = pivotY;
	}

	public void setZIndex(int z)
	{
		this.zIndex = z;
	}

	public void setMirrored(boolean mirrored)
	{
		this.mirrored = mirrored;
	}

	public void setScaleX(float scaleX)
	{
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY)
	{
		this.scaleY = scaleY;
	}
}
