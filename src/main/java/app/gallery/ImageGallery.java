/*
 * Holds a gallery's images, its named sort options and its description, and reorders the images by
 * author, date or title. addImage keeps a running maximum of the images' gallery scale. sortImages
 * stores the sorting type before sorting, and getSortKey reads that same field, so sort keys
 * follow the last sortImages call; before any call the type is empty and getSortKey returns null.
 */
package app.gallery;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageGallery implements Serializable
{
	private static final long	serialVersionUID		= 1L;
	
	private String				_path;
	private List<LEImageDescription>	_imageCollection		= new ArrayList<LEImageDescription>();
	private List<GallerySort>	_sorts					= new ArrayList<GallerySort>();
	private String				_sortingType			= "";
	private int					_maxGalleryScale;
	
	private GalleryDescription	_galleryDescription;
	
	public ImageGallery(String path)
	{
		setPath(path);
	}
	
	public void addImage(LEImageDescription image)
	{
		if (_imageCollection.add(image))
		{
			// The maximum is only updated when the list accepted the image, and the scale is cast
			// to int, so a scale of 2.7 against a current maximum of 2 passes the comparison but
			// still stores 2.
			_maxGalleryScale = image.getGalleryScale() > _maxGalleryScale ? (int) image.getGalleryScale() : _maxGalleryScale;
		}
	}
	
	public String getSortKey(LEImageDescription image)
	{
		if (_sortingType.equals("author"))
			return image.getDataAuthor();
		else if (_sortingType.equals("date") && image.getDataDate() != null)
			return "" + image.getDataYear();
		else if (_sortingType.equals("title"))
			return image.getDataTitle();
		
		return null;
	}
	
	public int indexOfImage(String imageId)
	{
		int i = 0;
		while (i < _imageCollection.size() && !_imageCollection.get(i).getDisplayName().equals(imageId))
		{
			i++;
		}
		
		// No match yields 0, so an unknown id maps to the first image and cannot be told apart
		// from a real match at index 0.
		return i < _imageCollection.size() ? i : 0;
	}
	
	public GallerySort findSort(String sortName)
	{
		int i = 0;
		// sortName must be non-null because equals is called on it, while stored sorts may have
		// null names.
		while (i < _sorts.size() && !sortName.equals(_sorts.get(i).getName()))
		{
			i++;
		}
		
		return i < _sorts.size() ? _sorts.get(i) : null;
	}
	
	/**
	 * Sort the images collection according to the sorting type given
	 * @param sortingType
	 */
	public void sortImages(String sortingType)
	{
		_sortingType = sortingType;
		
		Collections.sort(_imageCollection, new Comparator<LEImageDescription>()
		{
			@Override
			public int compare(LEImageDescription img1, LEImageDescription img2)
			{
				// Null images, or a pair missing the field for the current type, compare as equal;
				// Collections.sort is stable, so such images keep their relative order.
				if (img1 == null || img2 == null)
					return 0;
				
				if (_sortingType.equals("author") && img1.getDataAuthor() != null && img2.getDataAuthor() != null)
					return img1.getDataAuthor().compareToIgnoreCase(img2.getDataAuthor());
				else if (_sortingType.equals("date") && img1.getDataDate() != null && img2.getDataDate() != null)
				{
					return img1.getDataDate().compareTo(img2.getDataDate());
				}
				else if (_sortingType.equals("title") && img1.getDataTitle() != null && img2.getDataTitle() != null)
					return img1.getDataTitle().compareToIgnoreCase(img2.getDataTitle());
				
				return 0;
			}
		});
	}
	
	public void addSort(GallerySort sort)
	{
		_sorts.add(sort);
	}
	
	public GalleryDescription getGalleryDescription()
	{
		return _galleryDescription;
	}
	
	public List<LEImageDescription> getImages()
	{
		return _imageCollection;
	}
	
	public float getMaxGalleryScale()
	{
		return _maxGalleryScale;
	}
	
	public List<GallerySort> getSorts()
	{
		return _sorts;
	}
	
	public void setGalleryDescription(GalleryDescription galleryDescription)
	{
		_galleryDescription = galleryDescription;
	}
	
	public void setPath(String path)
	{
		_path = path;
	}
	
}
