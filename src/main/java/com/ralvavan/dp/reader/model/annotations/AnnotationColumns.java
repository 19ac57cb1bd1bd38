/*
 * Declares the column attributes used to query, index and order IAnnotation objects. Each constant
 * is a SimpleAttribute built with a column name and overriding getValue to read one property of
 * the annotation. The three position columns read values only from a PagePositionLocation and fall
 * back to 0 for any other or null location, so every annotation yields a comparable number for
 * ordering.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import attribute.Attribute;
import attribute.SimpleAttribute;

/**
 * This class contains all the available columns for the <a href="IAnnotation">IAnnotation</a>
 * It set an abstract variable with a name and a type the value come from <a href="SimpleAttribute">SimpleAttribute</a>
 */
public abstract class AnnotationColumns
{
	public static final Attribute<IAnnotation, String> ID = new SimpleAttribute<IAnnotation, String>("annotationId")
	{
		@Override
		public String getValue(IAnnotation input)
		{
			return input.getId();
		}
	};

	public static final Attribute<IAnnotation, String> ISSUE_ID = new SimpleAttribute<IAnnotation, String>("annotationIssueId")
	{
		@Override
		public String getValue(IAnnotation input)
		{
			return input.getIssueId();
		}
	};

	/**
	 * Yields the type's integer value rather than the enum, so equality queries must compare
	 * against the type's getValue(); an annotation whose type is null would throw here.
	 */
	public static final Attribute<IAnnotation, Integer> TYPE = new SimpleAttribute<IAnnotation, Integer>("annotationType")
	{
		@Override
		public Integer getValue(IAnnotation input)
		{
			return input.getType().getValue();
		}
	};

	/**
	 * The reference column reads the annotation's path rather than a separate field.
	 */
	public static final Attribute<IAnnotation, String> REFERENCE = new SimpleAttribute<IAnnotation, String>("annotationReference")
	{
		@Override
		public String getValue(IAnnotation input)
		{
			return input.getPath();
		}
	};

	public static final Attribute<IAnnotation, ReaderLocation> LOCATION = new SimpleAttribute<IAnnotation, ReaderLocation>("annotationLocation")
	{
		@Override
		public ReaderLocation getValue(IAnnotation input)
		{
			return input.getLocation();
		}
	};

	public static final Attribute<IAnnotation, Integer> ARTICLE_LOCATION = new SimpleAttribute<IAnnotation, Integer>("articleLocation")
	{
		@Override
		public Integer getValue(IAnnotation input)
		{
			// Starts at 0 so a null location, or one that is not a PagePositionLocation, yields 0;
			// for example a page location in section 3 yields 3.
			Integer article = 0;
			ReaderLocation location = input.getLocation();
			if (location != null)
			{
				if (location instanceof PagePositionLocation)
				{
					article = ((PagePositionLocation) location).getSectionNumber();
				}
			}
			return article;
		}
	};

	public static final Attribute<IAnnotation, Integer> SPREAD_LOCATION = new SimpleAttribute<IAnnotation, Integer>("spreadLocation")
	{
		@Override
		public Integer getValue(IAnnotation input)
		{
			Integer spread = 0;
			ReaderLocation location = input.getLocation();
			// The null check adds nothing to instanceof, which is already false for null.
			if (location != null && location instanceof PagePositionLocation)
			{
				spread = ((PagePositionLocation) location).getSpreadNumber();
			}
			return spread;
		}
	};

	public static final Attribute<IAnnotation, Integer> PAGE_LOCATION = new SimpleAttribute<IAnnotation, Integer>("pageLocation")
	{
		@Override
		public Integer getValue(IAnnotation input)
		{
			// Same fallback as the other position columns: anything but a PagePositionLocation
			// yields page 0.
			Integer page = 0;
			ReaderLocation location = input.getLocation();
			if (location != null && location instanceof PagePositionLocation)
			{
				page = ((PagePositionLocation) location).getPageNumber();
			}

			return page;
		}
	};

	public static final Attribute<IAnnotation, Boolean> DELETED = new SimpleAttribute<IAnnotation, Boolean>("annotationDeleted")
	{
		@Override
		public Boolean getValue(IAnnotation input)
		{
			return input.isDeleted();
		}
	};

	public static final Attribute<IAnnotation, String> TITLE = new SimpleAttribute<IAnnotation, String>("annotationTitle")
	{
		@Override
		public String getValue(IAnnotation input)
		{
			return input.getTitle();
		}
	};
}
