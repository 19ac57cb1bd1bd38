/*
 * Plain mutable holder for a camera position as three float coordinates, with getters, setters and
 * a toString that prints them as one readable line.
 */
package com.ralvavan.playeranime;

public class CamCoord
{
	private float x;
	private float y;
	private float z;
	
	public CamCoord(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getZ()
	{
		return z;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public void setZ(float z)
	{
		this.z = z;
	}

	@Override
	public String toString()
	{
		return "camCoord: {x;y;z} = { " + x + " ; "+y+" ; "+z+" }";
	}
}
