/*
 * Describes a layout by its id, orientation type, page size and an optional description used by
 * isStackBar. Both constructors set the type to TYPE_DEFAULT, and the id-only constructor uses a 0
 * by 0 size. Parceling carries the id, type and size, and the private constructor reads them back
 * in that order.
 */
package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.gui.PelnoNixDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;

public class LayoutSpec implements Parcelable
{
	/**
	 * Type codes that Article compares against getType when choosing the portrait, landscape or
	 * fallback layout.
	 */
	public static int TYPE_PORTRAIT=0;
	public static int TYPE_LANDSCAPE=1;
	public static int TYPE_DEFAULT=3;

	private String id;
	private int type;
	private Constants.Size size;
	private PelnoNixDescription pelnoNix;


	public LayoutSpec(String layoutId, Constants.Size size)
	{
		super();
		this.id = layoutId;
		this.size = size;
		type= TYPE_DEFAULT;
	}

    public LayoutSpec(String layoutId)
    {
        super();
        this.id = layoutId;
        this.size = new Constants.Size(0.0, 0.0);
        this.pelnoNix = null;
        type= TYPE_DEFAULT;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must match LayoutSpec(Parcel).
		dest.writeString(id);
		dest.writeInt(type);
		dest.writeParcelable(size, flags);
	}
	
	private LayoutSpec(Parcel in) {
		id = in.readString();
		type = in.readInt();
		size = in.readParcelable(Constants.Size.class.getClassLoader());
	}

	public PelnoNixDescription getPelnoNix()
	{
		return pelnoNix;
	}

	public String getId()
	{
		return id;
	}

	public int getType()
	{
		return type;
	}

	public Constants.Size getSize()
	{
		return size;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public boolean isStackBar()
	{
		// True only for a description that is a StackBarDescription.
		return pelnoNix != null && pelnoNix instanceof StackBarDescription;
	}
	
	public static final Parcelable.Creator<LayoutSpec> CREATOR
	= new Parcelable.Creator<LayoutSpec>() {
		public LayoutSpec createFromParcel(Parcel in) {
			return new LayoutSpec(in);
		}

		public LayoutSpec[] newArray(int size) {
			return new LayoutSpec[size];
		}
	};

	public void setPelnoNix(PelnoNixDescription pelnoNix)
	{
		this.pelnoNix = pelnoNix;
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
