/*
 * Describes a single comic page: its id, name, image file name, size and a tint array that starts
 * as {1, 1, 1}. The tint is replaced by parsing a color string through PlayerRenderer.
 */
package app.comic.model;

import com.ralvavan.playeranime.PlayerRenderer;

public class ComicPage
{

	public String pageId;
	public String name;
	public String fileName;
	public PageSize size;
	private float[] tint = new float[]
	{ 1, 1, 1 };


	public ComicPage(String pageId, String name, String fileName, PageSize size)
	{
		this.pageId = pageId;
		this.name = name;
		this.fileName = fileName;
		this.size = size;
	}

	public float[] getTint()
	{
		return tint;
	}

	public String getFileName()
	{
		return this.fileName;
	}

	public String getPageId()
	{
		return this.pageId;
	}

	public PageSize getSize()
	{
		return this.size;
	}

	
	public void setTint(String rgba)
	{
			// The parsed array replaces the previous tint, and getTint returns that array itself,
			// not a copy.
			tint = PlayerRenderer.parseColor(rgba);
	}



	/**
	 * return the string describing the Comic page.
	 *@return the page string representation
	 */
	public String toString()
	{
		String s = "Page";
		s += " id=" + this.pageId;
		s += " name=" + this.name;
		s += " fileName=" + this.fileName;
		s += " size=" + this.size.toString() ;
		return s;
	}
}
