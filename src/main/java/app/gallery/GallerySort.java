package app.gallery;

import java.io.Serializable;

/**
 * One named sort entry. ImageGallery.findSort matches entries on getName.
 */
public class GallerySort implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private String				_name;
	private String				_group;
	private String				_sort;

	public GallerySort()
	{
	}

	/**
	 * @param group
	 *            the _group to set
	 */
	public void setGroup(String group)
	{
		_group = group;
	}

	/**
	 * @param name
	 *            the _name to set
	 */
	public void setName(String name)
	{
		_name = name;
	}

	/**
	 * @param sort
	 *            the _sort to set
	 */
	public void setSort(String sort)
	{
		_sort = sort;
	}

	/**
	 * @return the _name
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * @return the _sort
	 */
	public String getSort()
	{
		return _sort;
	}

	/* (non-Javacode)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// The label in this text differs from the class name. _group has a setter but no getter,
		// so this is the only place it is read.
		return "AVEGallerySort [_name=" + _name + ", _group=" + _group + ", _sort=" + _sort + "]";
	}
}
