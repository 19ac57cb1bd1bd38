package com.ralvavan.dp.reader.model;

import android.util.SparseArray;

import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentInfo 
{	
	private String publisher;
	private String category;
	private String description;
	private String coverPath;			
	private String title;
	private String identifier;
	
	private String copyright;
	private String icon;
	private String subtitle;
	private String author;
	private Size documentSize;
	private boolean locked;
	private String version;
	private int pageCount;
	/**
	 * Maps an int key to a page title. A repeated key replaces the earlier title.
	 */
	private SparseArray<String> pageTitles = new SparseArray<String>();
	
	/**
	 * dynamic attributes 
	 */
	private Map<ReaderLocation, List<String>> textsByLocation;
	/**
	 * Holds one link map per readerSpecific key. The outer map is created here and never replaced.
	 */
	private Map<String, Map<ReaderLocation, List<ReaderLocation>>> locationLinks = new HashMap<String, Map<ReaderLocation, List<ReaderLocation>>>();

	public DocumentInfo()
	{
		// The size starts at -1 x -1 and the page count at 1 until a parser sets them.
		documentSize = new Size(-1.0, -1.0);
		pageCount = 1;
		textsByLocation = new HashMap<ReaderLocation, List<String>>();
	}
	
	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * @param locked the locked to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * @param copyright the copyright to set
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	/**
	 * @param publisher the publisher to set
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param readerSpecific
	 * @param locationLinks the locationLinks to set
	 */
	public void putLocationLinks(String readerSpecific,
			Map<ReaderLocation, List<ReaderLocation>> locationLinks) {
		// This replaces any link map already stored under the same key rather than merging into
		// it.
		this.locationLinks.put(readerSpecific, locationLinks);
	}

	/**
	 * @param spinePath 
	 * @param pageTitle
	 */	
	public void putPageTitle(int spinePath, String pageTitle)
	{
		this.pageTitles.put(spinePath, pageTitle);
	}

	public String getVersion()
	{
		return version;
	}
	
	public String getCategory()
	{
		return category;
	}
	
	public int getPageCount()
	{
		return pageCount;
	}
	
	public String getIdentifier()
	{
		return identifier;
	}
	
	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @return locations texts
	 */
	public List<String> getTextsForLocation(ReaderLocation loc)
	{
		// Returns null when the location has no entry.
		return textsByLocation.get(loc);
	}
	
	/**
	 * @return the locationLinks
	 */
	public Map<String, Map<ReaderLocation, List<ReaderLocation>>> getLocationLinks() {
		// Returns the live map. Changes made by callers affect this object.
		return locationLinks;
	}

	public Map<ReaderLocation, List<ReaderLocation>> getLocationLinksFor(String key) {
		// Returns null for an unknown key.
		return locationLinks.get(key);
	}

	public String getDescription()
	{
		return description;
	}
	
	/**
	 * @return the cover path
	 */
	public String getCoverPath() {
		return this.coverPath;
	}

	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}
	
	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @return the copyright
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * @return the publisher
	 */
	public String getPublisher() {
		return publisher;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * @return the locked
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @param value
	 */
	public void setCategory(String value) {
		this.category =  value;
	}

	/**
	 * @param value
	 */
	public void setPageCount(int value) {
		this.pageCount =  value;
	}

	/**
	 * @param localName
	 */
	public void setIdentifier(String localName) {
		this.identifier =  localName;
	}
	
	public void setAuthor(String author)
	{
		this.author = author;
	}


	/**
	 * 
	 * @param textsByLocation
	 */
    public void setTextsByLocation(
			Map<ReaderLocation, List<String>> textsByLocation) {
		// This replaces the whole map that was created in the constructor.
		this.textsByLocation = textsByLocation;
    }

	/**
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param absolutePath
	 */
	public void setCoverPath(String absolutePath) {
		this.coverPath = absolutePath;
	}
	
}
