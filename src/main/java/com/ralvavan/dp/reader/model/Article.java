/*
 * Models an article as a list of layouts, each holding pages, and resolves which layout and page
 * apply to the device's current orientation. Most page lookups go through getCurrentLayout, which
 * picks a spec by orientation type, and then through getLayout, which maps that spec back to a
 * Layout by id. The current page is stored on that Layout, not on the article. Spreads group
 * sub-pages, so the name search and the page-name listing look inside them. Parceling writes id,
 * title, credits and layouts in the same order the private constructor reads them.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;

public class Article implements Parcelable
{
	private String id;
	private String title;
    private String credits;
	private List<Layout> layouts;
	private boolean summary;

	public Article()
	{
		layouts = new ArrayList<Layout>();
	}

	@SuppressWarnings("unchecked")
	private Article(Parcel in) {
		// Reads the fields in exactly the order writeToParcel writes them; layouts are rebuilt
		// with Layout's class loader.
		id = in.readString();
		title = in.readString();
        credits = in.readString();
		
		layouts = new ArrayList<Layout>(); 
		in.readList(this.layouts, Layout.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getId()
	{
		return id;
	}

	public List<Layout> getLayouts()
	{
		return layouts;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isSummary()
	{
		return summary;
	}

	/**
	 * Returns the spec of the layout with specified type
	 */
	private LayoutSpec findLayoutByType(int type)
	{
		// The loop does not stop at a match, so when several layouts share a type the last one
		// wins; with no match the result is null.
		LayoutSpec s = null;
		for (Layout l: layouts)
			if (l.getSpec().getType() == type )
				s = l.getSpec();
		return s;
	}

	/**
	 * @param layoutSpec
	 * @param pn page index based on 0
	 * @return
	 */
	private Page getPageAt(LayoutSpec layoutSpec, int pn)
	{
		// Returns null for a negative index, a null spec, or an index at or past the page count.
		// getLayout falls back to the first layout rather than returning null when the list is
		// non-empty.
		Page p = null;
		if (pn>=0 && layoutSpec != null)
		{
			Layout layout = getLayout(layoutSpec);
			if (layout!=null && pn<layout.getPages().size()) {
				p = layout.getPages().get(pn);
			}
		}
		return p;
	}

	private Page findPageByName(LayoutSpec layoutSpec, final String name)
	{
		Page p = null;
		if (!TextUtils.isEmpty(name) && layoutSpec != null)
		{
			final Layout layout = getLayout(layoutSpec);
			if (layout!=null)
			{
				// Returns the first top-level page that matches. For a Spread, the spread itself
				// is returned when any of its sub-pages has the name, so the result can be a
				// Spread rather than the single named page.
				p = CollectionsUtils.find(layout.getPages(), new CollectionsUtils.Predicate<Page>() {

					@Override
					public boolean apply(Page element) {
						boolean res = false;
						if(element instanceof Spread)
						{
							for (Page page : ((Spread) element).getPages()) {
								if(!TextUtils.isEmpty(page.getPageName()) && !TextUtils.isEmpty(name))
									res = page.getPageName().equals(name);
								if(res)
									break;
							}
						}
						else
						{
							if(!TextUtils.isEmpty(element.getPageName()) && !TextUtils.isEmpty(name))
								res = element.getPageName().equals(name);
						}

						return res;
					}
				});
			}
		}
		return p;
	}

	/**
	 * Returns current layout specification (based on device orientation)
	 * @param context
	 * @return LayoutSpec, or the first layout's spec if no matching spec is found
	 */
	public LayoutSpec getCurrentLayout(Context context)
	{
		// Portrait maps to TYPE_PORTRAIT and every other orientation maps to TYPE_LANDSCAPE. The
		// lookup then falls back to TYPE_DEFAULT and finally to the first layout, and that last
		// step needs at least one layout.
		int orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? LayoutSpec.TYPE_PORTRAIT : LayoutSpec.TYPE_LANDSCAPE;
		LayoutSpec s = findLayoutByType(orientation);
		// Use default layout type if orientation-specific not found
		if (s==null)
			s = findLayoutByType(LayoutSpec.TYPE_DEFAULT);
		// Return 1st layout if default still not found
		return s==null ? layouts.get(0).getSpec() : s;
	}
	public Page getCurrentPage(Context context)
	{
		Page p = null;
		LayoutSpec spec = getCurrentLayout(context);
		if (spec!=null)
		{
			Layout layout = getLayout(spec);
			if (layout!=null)
				p = layout.getCurrentPage();
		}
		return p;
	}

	public Page getFirstPage(Context context)
	{
		LayoutSpec spec = getCurrentLayout(context);
		return getPageAt(spec,0);
	}

	public Page getLastPage(Context context)
	{
		Page p = null;
		LayoutSpec spec = getCurrentLayout(context);
		if (spec!=null)
			p = getPageAt(spec,getLayout(spec).getPages().size()-1);
		return p;
	}

	public Layout getLayout(LayoutSpec spec)
	{
		Layout layout = null;
		// Matches by id, and the last layout with that id wins. An unknown id logs an error and
		// falls back to the first layout.
		for (Layout l : layouts)
			if (l.getId().equals(spec.getId()) )
				layout  = l;
		if (layout == null)
		{
			Log.e("Article", "No layout fouded with id : " + spec.getId());
			layout = layouts.get(0);
		}
		return layout;
	}
	/**
	 * Return total page numbers based on 1st layout
	 * @return
	 */
	public int getPageCount() {
		// The count comes from the first layout. A spread counts its sub-pages (an empty spread
		// counts as 1); plain pages (a Mag document's) count one each.
		int res = layouts.get(0).getPages().size();
		// Only the first page is inspected. A first layout of 10 spreads whose first spread holds
		// 2 pages gives 2, while 10 plain pages give 10. The first layout must have at least one
		// page.
		Page p = layouts.get(0).getPages().get(0);

		if (p instanceof Spread)
		{
			int cnt = ((Spread)p).getPages().size();
			res = cnt == 0 ? 1 : cnt;
		}
		return res;
	}

	public int getLayoutPageCount()
	{
		// Counts top-level entries of the first layout, so each spread counts as one.
		return layouts.get(0).getPages().size();
	}
	public Page getPage(Context context, int pn)
	{
		Page p = null;
		LayoutSpec spec = getCurrentLayout(context);
		if (spec != null)
			p = getPageAt(spec, pn);
		return p;
	}

	public Page findPage(Context context, String pageName)
	{
		final String name = pageName;
		Page p = null;
		LayoutSpec spec = getCurrentLayout(context);
		if (spec != null)
			p = findPageByName(spec, name);
		return p;
	}

	public List<String> getPageNames()
	{
		List<String> pageNames = new ArrayList<String>();
		// Always uses the first layout, whatever the orientation; each spread contributes one name
		// per sub-page, in order.
		for (Page p : layouts.get(0).getPages())
		{
			if(p instanceof Spread)
			{
				for (Page page : ((Spread) p).getPages())
				{
					pageNames.add(page.getName());
				}
			}
			else
			{
				pageNames.add(p.getName());
			}
		}

		return pageNames;
	}

	public void setCurrentPage(Context context, Page p)
	{
		// The page is stored on the layout for the orientation at call time, so getCurrentPage
		// reads it back only while that orientation holds.
		LayoutSpec spec = getCurrentLayout(context);
		if (spec != null)
		{
			Layout layout = getLayout(spec);
			if (layout!=null)
				layout.setCurrentPage(p);
		}
	}
	
	public static final Parcelable.Creator<Article> CREATOR
	= new Parcelable.Creator<Article>() {
	public Article createFromParcel(Parcel in) {
	    return new Article(in);
	}

	public Article[] newArray(int size) {
	    return new Article[size];
	}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		// The write order must match Article(Parcel).
		dest.writeString(id);
		dest.writeString(title);
        dest.writeString(credits);
		dest.writeList(layouts);
	}

    public void setId(String id) {
		this.id = id;
	}

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setSummary(boolean summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public String toString() {
		return "\nArticle [id=" + id + ", title=" + title + ", summary="
				+ summary + ", layouts=" + layouts + "]\n";
	}
	
}
