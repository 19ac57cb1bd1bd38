package app.gallery;

import java.io.Serializable;

/**
 * Display settings for one group in a gallery.
 */
public class GalleryGroup implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Defaults to -1 rather than 0. Callers can test for -1 to tell "never set" from a colour of
	 * 0.
	 */
	private int					_color				= -1;
	private int					_textColor;
	private String				_image;
	private String				_separator;

	public GalleryGroup()
	{
	}

	/**
	 * @param color
	 *            the _color to set
	 */
	public void setColor(int color)
	{
		_color = color;
	}

	/**
	 * @param textColor
	 *            the _textColor to set
	 */
	public void setTextColor(int textColor)
	{
		_textColor = textColor;
	}

	/**
	 * @param image
	 *            the _image to set
	 */
	public void setImage(String image)
	{
		_image = image;
	}

	/**
	 * @param separator
	 *            the _separator to set
	 */
	public void setSeparator(String separator)
	{
		_separator = separator;
	}

	/**
	 * @return the _color
	 */
	public int getColor()
	{
		return _color;
	}

	/**
	 * @return the _image
	 */
	public String getImage()
	{
		return _image;
	}

	/**
	 * @return the _separator
	 */
	public String getSeparator()
	{
		return _separator;
	}

	/**
	 * @return the _textColor
	 */
	public int getTextColor()
	{
		return _textColor;
	}

	/* (non-Javacode)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// The label in this text differs from the class name, so logs show that label.
		return "AVEGalleryGroup [_color=" + _color + ", _textColor=" + _textColor + ", _image=" + _image + ", _separator="
				+ _separator + "]";
	}
}
