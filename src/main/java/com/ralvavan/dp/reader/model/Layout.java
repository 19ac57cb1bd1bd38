/*
 * Groups the pages of one layout with the LayoutSpec that identifies and sizes it, and remembers
 * which page is current. The id and size are read from the spec, so getId, getSize and toString
 * need a spec set first. Parceling writes pages, spec and current page in the same order the
 * private constructor reads them.
 */
package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Layout implements Parcelable {
	private LayoutSpec spec;
	private List<Page> pages;
	private Page currentPage;

	public Layout() {
		pages = new ArrayList<Page>();

	}

	public Layout(LayoutSpec s) {
		pages = new ArrayList<Page>();
		spec = s;
	}

    @SuppressWarnings("unchecked")
    private Layout(Parcel in) {
        // Any error while reading is printed and swallowed, leaving the later fields null. pages
        // is created first, so it is at least an empty list.
        try {
            pages = new ArrayList<Page>();
            in.readList(pages, Page.class.getClassLoader());
            spec = in.readParcelable(LayoutSpec.class.getClassLoader());
            currentPage = in.readParcelable(Page.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public String getId() {
		return spec.getId();
	}

	public LayoutSpec getSpec() {
		return spec;
	}
	
	public List<Page> getPages() {
		return pages;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public Constants.Size getSize() {
		return spec.getSize();
	}
	
	public Page getCurrentPage() 
	{
		// Lazily defaults to the first page when none was set; with no pages the result stays
		// null.
		if (currentPage==null && pages.size() > 0)
		{
			currentPage = pages.get(0);
		}
		return currentPage;
	}

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order must match Layout(Parcel).
		dest.writeList(pages);
		dest.writeParcelable(spec, flags);
		dest.writeParcelable(currentPage, flags);
	}

    public void setCurrentPage(Page currentPage)
	{
	    this.currentPage = currentPage;
	}
	
    public static final Parcelable.Creator<Layout> CREATOR
    = new Parcelable.Creator<Layout>() {
public Layout createFromParcel(Parcel in) {
    return new Layout(in);
}

public Layout[] newArray(int size) {
    return new Layout[size];
}
    };
    
    /**
     * @param spec the spec to set
     */
    public void setSpec(LayoutSpec spec) {
        this.spec = spec;
    }

    @Override
	public String toString() {
		return "\nLayout [id=" + this.getId() + ", size="+this.getSize ()+", pages="
				+ pages + "]\n";
	}  
}
