package app.gallery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Display settings for a gallery plus its list of groups. Only the setters populate it, and it
 * starts with empty groups.
 */
public class GalleryDescription implements Serializable
{
	private static final long	serialVersionUID				= 1L;
	/**
	 * Colours are plain ints and default to 0 until set. Callers decide how to read them.
	 */
	private int					_backgroundColor;
	private int					_fullScreenBackgroundColor;
	private int					_fullScreenCaptionColor;
	private int					_groupsHeight;
	private int					_sliderWidth;
	private int					_textColorSortButton;
	private String				_backgroundImage;
	private String				_folder;
	private String				_fullScreenButtonImage;
	private String				_fullscreenCaptionCSS;
	private String				_imageDetailButton;
	private String				_imageGalleryButton;
	private String				_imageQuitButton;
	private String				_imageSortButton;
	private String				_sliderImageCursor;
	private String				_sliderImageLeft;
	private String				_sliderImageRight;
	
	/**
	 * Groups keep the order they were added in, and duplicates are allowed.
	 */
	private List<GalleryGroup>	_groups							= new ArrayList<GalleryGroup>();

	public GalleryDescription()
	{
	}

	/**
	 * @param backgroundColor
	 *            the _backgroundColor to set
	 */
	public void setBackgroundColor(int backgroundColor)
	{
		_backgroundColor = backgroundColor;
	}

	/**
	 * @param backgroundImage
	 *            the _backgroundImage to set
	 */
	public void setBackgroundImage(String backgroundImage)
	{
		_backgroundImage = backgroundImage;
	}

	/**
	 * @param folder
	 *            the _folder to set
	 */
	public void setFolder(String folder)
	{
		_folder = folder;
	}

	/**
	 * @param fullScreenBackgroundColor
	 *            the _fullScreenBackgroundColor to set
	 */
	public void setFullScreenBackgroundColor(int fullScreenBackgroundColor)
	{
		_fullScreenBackgroundColor = fullScreenBackgroundColor;
	}

	/**
	 * @param fullScreenButtonImage
	 *            the _fullScreenButtonImage to set
	 */
	public void setFullScreenButtonImage(String fullScreenButtonImage)
	{
		_fullScreenButtonImage = fullScreenButtonImage;
	}

	/**
	 * @param fullScreenCaptionColor
	 *            the _fullScreenCaptionColor to set
	 */
	public void setFullScreenCaptionColor(int fullScreenCaptionColor)
	{
		_fullScreenCaptionColor = fullScreenCaptionColor;
	}

	/**
	 * @param fullscreenCaptionCSS
	 *            the _fullscreenCaptionCSS to set
	 */
	public void setFullscreenCaptionCSS(String fullscreenCaptionCSS)
	{
		_fullscreenCaptionCSS = fullscreenCaptionCSS;
	}

	/**
	 * @param groupsHeight
	 *            the _groupsHeight to set
	 */
	public void setGroupsHeight(int groupsHeight)
	{
		_groupsHeight = groupsHeight;
	}

	/**
	 * @param imageDetailButton
	 *            the _imageDetailButton to set
	 */
	public void setImageDetailButton(String imageDetailButton)
	{
		_imageDetailButton = imageDetailButton;
	}

	/**
	 * @param imageGalleryButton
	 *            the _imageGalleryButton to set
	 */
	public void setImageGalleryButton(String imageGalleryButton)
	{
		_imageGalleryButton = imageGalleryButton;
	}

	/**
	 * @param imageQuitButton
	 *            the _imageQuitButton to set
	 */
	public void setImageQuitButton(String imageQuitButton)
	{
		_imageQuitButton = imageQuitButton;
	}

	/**
	 * @param imageSortButton
	 *            the _imageSortButton to set
	 */
	public void setImageSortButton(String imageSortButton)
	{
		_imageSortButton = imageSortButton;
	}

	/**
	 * @param sliderImageCursor
	 *            the _sliderImageCursor to set
	 */
	public void setSliderImageCursor(String sliderImageCursor)
	{
		_sliderImageCursor = sliderImageCursor;
	}

	/**
	 * @param sliderImageLeft
	 *            the _sliderImageLeft to set
	 */
	public void setSliderImageLeft(String sliderImageLeft)
	{
		_sliderImageLeft = sliderImageLeft;
	}

	/**
	 * @param sliderImageRight
	 *            the _sliderImageRight to set
	 */
	public void setSliderImageRight(String sliderImageRight)
	{
		_sliderImageRight = sliderImageRight;
	}

	/**
	 * @param sliderWidth
	 *            the _sliderWidth to set
	 */
	public void setSliderWidth(int sliderWidth)
	{
		_sliderWidth = sliderWidth;
	}

	/**
	 * @param textColorSortButton
	 *            the _textColorSortButton to set
	 */
	public void setTextColorSortButton(int textColorSortButton)
	{
		_textColorSortButton = textColorSortButton;
	}

	public void addGroup(GalleryGroup group)
	{
		_groups.add(group);
	}
	
	/**
	 * @return the _backgroundColor
	 */
	public int getBackgroundColor()
	{
		return _backgroundColor;
	}

	/**
	 * @return the _backgroundImage
	 */
	public String getBackgroundImage()
	{
		return _backgroundImage;
	}

	/**
	 * @return the _folder
	 */
	public String getFolder()
	{
		return _folder;
	}

	/**
	 * @return the _fullScreenBackgroundColor
	 */
	public int getFullScreenBackgroundColor()
	{
		return _fullScreenBackgroundColor;
	}

	/**
	 * @return the _fullScreenButtonImage
	 */
	public String getFullScreenButtonImage()
	{
		return _fullScreenButtonImage;
	}

	/**
	 * @return the _fullScreenCaptionColor
	 */
	public int getFullScreenCaptionColor()
	{
		return _fullScreenCaptionColor;
	}

	/**
	 * @return the _fullscreenCaptionCSS
	 */
	public String getFullscreenCaptionCSS()
	{
		return _fullscreenCaptionCSS;
	}

	/**
	 * @return the _groups
	 */
	public List<GalleryGroup> getGroups()
	{
		// Returns the live list, so changes made through it change this description.
		return _groups;
	}

	/**
	 * @return the _groupsHeight
	 */
	public int getGroupsHeight()
	{
		return _groupsHeight;
	}

	/**
	 * @return the _imageDetailButton
	 */
	public String getImageDetailButton()
	{
		return _imageDetailButton;
	}

	/**
	 * @return the _imageGalleryButton
	 */
	public String getImageGalleryButton()
	{
		return _imageGalleryButton;
	}
	
	/**
	 * @return the _imageQuitButton
	 */
	public String getImageQuitButton()
	{
		return _imageQuitButton;
	}

	/**
	 * @return the _sliderImageCursor
	 */
	public String getSliderImageCursor()
	{
		return _sliderImageCursor;
	}

	/**
	 * @return the _sliderImageLeft
	 */
	public String getSliderImageLeft()
	{
		return _sliderImageLeft;
	}

	/**
	 * @return the _sliderImageRight
	 */
	public String getSliderImageRight()
	{
		return _sliderImageRight;
	}

	/**
	 * @return the _sliderWidth
	 */
	public int getSliderWidth()
	{
		return _sliderWidth;
	}

}
