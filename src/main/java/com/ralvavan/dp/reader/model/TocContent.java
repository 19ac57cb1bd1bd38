/*
 * Tree node of a table of contents. Each entry holds an id, titles, a summary, a file path
 * resolved against a base path, one location, an optional list of locations, and child entries.
 * findById and collectById walk the tree depth first, getEffectiveLocation follows first children
 * down to a leaf, and isEmpty2 tests for an entry with no content and no children.
 */
package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TocContent {

	private String id;
	private String title;
	private String subtitle;
	private String summary;
	private String filePath;
	private List<ReaderLocation> locations;
	private ReaderLocation location;

	private List<TocContent> children;
	private String basePath;

	public TocContent(String basePath) {
		this.children = new ArrayList<TocContent>();
		this.basePath = basePath;
	}

	public TocContent findById(String id) {
		TocContent res = null;
		// Preorder search: this node first, then each child's whole subtree in order. The first
		// match is returned, or null if none; a node with a null id never matches.
		if (getId() != null && getId().equals(id)) {
			return this;
		} else {
			if (getChildren() != null && !getChildren().isEmpty()) {
				for (TocContent toc : getChildren()) {
					res = toc.findById(id);
					if (res != null)
						break;
				}
			}
		}
		return res;
	}

	/**
	 * Recursively goes through all hierarchy in search of all (sub)TOCs with given id
	 */
	public void collectById(String id, List<TocContent> collector) {
		// Unlike findById, it keeps descending below a match, so nested entries sharing the id are
		// all added, parents before their children.
		if (getId() != null && getId().equals(id)) {
			collector.add(this);
		} 
		if (getChildren() != null && !getChildren().isEmpty()) {
			for (TocContent toc : getChildren()) {
				toc.collectById(id, collector);
			}
		}
	}

	/**
	 * Returns this content's location when it has no children, otherwise the first child is traversed recursively
	 * in search of the location.
	 */
	public ReaderLocation getEffectiveLocation() {

		ReaderLocation val;
		// A leaf returns its own location, even a null one; otherwise the first child is followed
		// and this entry's own location is ignored. For example, with a root whose children are A
		// and B, and A having the child A1, the result is A1's location.
		if (children != null && children.size() == 0) {
			// no more children left
			val = location;
		} else {
			val = children.get(0).getEffectiveLocation();
		}
		return val;
	}

	/**
	 * Checks if content is empty : all its fields are empty and there is no subcontent to it.
	 */
	public boolean isEmpty2() {
		// A location that was never set counts as empty.
		return TextUtils.isEmpty(this.subtitle) && TextUtils.isEmpty(this.summary) && TextUtils.isEmpty(this.title)
				&& TextUtils.isEmpty(this.filePath) && (location == null || location.getLocationType() == -1)
				&& this.children.size() == 0;
	}

	public void setFilePath(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			// A non-empty path is prefixed with basePath and the platform separator, so base
			// "book" and "a.html" give "book/a.html" on Android. A null or empty path leaves the
			// previous value.
			this.filePath = this.basePath + File.separator + filePath;
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (TocContent toc : this.children) {
			b.append("\n" + toc.toString());
		}
		return "TocContent [title=" + title + ", _childs=\n" + b + "]";
	}

	public void addChild(TocContent childItem) {
		this.children.add(childItem);
	}

	public String getSummary() {
		return summary;
	}

	public List<TocContent> getChildren() {
		return children;
	}

	public ReaderLocation getLocation() {
		return location;
	}

	public List<ReaderLocation> getLocations() {
		return locations;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void addLocation(ReaderLocation location) {
		// The list is created on first use, so getLocations returns null until a location is added
		// or a list is set.
		if (locations == null) {
			locations = new ArrayList<ReaderLocation>();
		}
		locations.add(location);
	}

	public void setLocations(List<ReaderLocation> locations) {
		this.locations = locations;
	}

	public void setLocation(ReaderLocation location) {
		this.location = location;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
