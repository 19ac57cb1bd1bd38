package com.ralvavan.dp.kioskwidgets.zentenor;

import java.util.Date;

/**
 * Represent a single clipping.
 */
public class ClippingClip extends ClippingFile
{
	private Date _date;
	private String _description;
	private String _thumbnailPath;
	private String _issueId;
	private String _titleId;
	private int _articleIndex;
	private int _spreadIndex;
	private int _pageIndex;
	
	/**
	 * Clips sort oldest first, and every clip comes after every directory.
	 */
	@Override
	public int compareTo(ClippingFile clip)
	{
		// Files of the same type are compared by date
		if (this.getFileType().equals(clip.getFileType()))
		{
			// This casts whenever the types match, so any other FILETYPE_CLIP subclass would fail
			// here. A null date also throws.
			return this.getDate().compareTo(((ClippingClip) clip).getDate());
		}
		return super.compareTo(clip);
	}
	
	@Override
	public boolean equals(Object object)
	{
		if(object instanceof ClippingClip)
			return super.equals(object) || ((ClippingClip)object).getDescription().equals(this._description) && ((ClippingClip)object).getFilePath().equals(this.getFilePath());

		return super.equals(object);
	}
	
	/**
	 * Getter for the clipping date.
	 * 
	 * @return
	 */
	public Date getDate()
	{
		return this._date;
	}
	
	/**
	 * A (maybe empty !) description for this clipping.
	 * 
	 * @return
	 */
	public String getDescription()
	{
		return this._description;
	}
	
	/**
	 * Gets the path to the thumbnail.
	 * 
	 * @return
	 */
	public String getThumbnailPath()
	{
		return this._thumbnailPath;
	}
}
