/*
 * Models one page of a reader document: identity, file and preview names, size, position in the
 * PDF, background, reading motions, marker listeners and layout elements. A load tracker counts
 * how many elements are loaded and how much memory they use. addElement links an element back to
 * the page and subscribes to its status, so state and memory changes flow into the PageStatus.
 * Previews are LayoutSpec entries picked by screen orientation with fallbacks. A page can be
 * copied by clone, by the copy constructor or through a Parcel, and each of these copies a
 * different set of fields and shares some objects with the source.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Page implements Parcelable {

    public enum PageFeature {
        PARALLAX
    }

	private DocumentSettings parallaxSettings;

	protected String group;
	
    protected String name;
	
    protected String pageName;
	protected String pageId;

	protected Layout background;
	
	protected String preview;
	
    /**
     * Separate from elementDescriptions: addElement fills this list, and
     * hasUnloadedPreviewElements, clone and the parcel read this one only.
     */
    protected List<LayoutElementDescription> elements;
	
	
	protected List<ReadingMotion> readingMotions;
	
	/** The collection of layout elements **/
	protected List<LayoutElementDescription> elementDescriptions;
	
	protected Object extraData;

    private List<LEMarkerDescription> listeners;
    protected Size size;
    protected String fileName;
    protected int indexInPdfValue = 0;
    protected String backgroundColor;
    protected String pageNumbers;
    protected String thumbnail;
    private int backgroundRatio;

    private int previewHeight;
    private String nameValue;
    private String note;
    private float zoom;
    /**
     * Keyed by name, but lookups go by each LayoutSpec's type, not by key.
     */
    private Hashtable<String, LayoutSpec> previews;
    protected String parentArticle;
    private int index;
    private boolean visible = true;
    private PagePositionLocation location;
    private int indexInPdf;
    private boolean flagged;
    private boolean readingMotionsEnabled;
    /**
     * Each new page gets its own PageStatus, but clone and the copy constructor share the source's
     * tracker, so counts from both pages add into the same object.
     */
    private PageStatus loadTracker;
    private ReaderSettings sectionModel;

    /**
     * A third index, separate from indexInPdf and indexInPdfValue; it starts at 0 and is copied by
     * the copy constructor only.
     */
    private int pageIndexInPdf = 0;
    private DocumentSettings.Transition2 parallaxType = null;

    /**
     * parentArticle starts as a placeholder text and indexInPdf as -1.
     */
    public Page() {
        parentArticle = "No Parent Article";
        indexInPdf = -1;
        loadTracker = new PageStatus(this);
        parallaxSettings = new DocumentSettings();
        elements = new ArrayList<>();
		elementDescriptions = new ArrayList<LayoutElementDescription>();
        this.readingMotions = new ArrayList<>();
        listeners = new ArrayList<LEMarkerDescription>();
    }

    /**
     * Keeps the page's load tracker in step with this element's status. A change to Loaded counts
     * one more element as loaded, and a change away from Loaded counts one as unloaded.
     */
    private void observeElementStatus(LayoutElementDescription element) {
        // Examples: Loading to Loaded adds one, Loaded to None subtracts one, Loading to None
        // changes nothing.
        element.getStatus().addListener(LayoutElementStatus.LayoutElementProperty.STATE.toString(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                Status.LoadState newState = (LoadState) event.getNewValue();
                Status.LoadState oldState = (LoadState) event.getOldValue();

                if (newState == LoadState.Loaded) {
                    getLoadTracker().addLoadedLayoutElement();
                }
                else {
                    // Only an element that was counted as loaded is subtracted.
                    if (oldState == LoadState.Loaded) {
                        getLoadTracker().unloadLayoutElement();
                    }
                }
            }
        });

        // The tracker keeps a running total by adding each change: old 400 and new 1000 add 600,
        // and a later drop to 0 subtracts 1000. Both values are unboxed from Long.
        element.getStatus().addListener(LayoutElementStatus.LayoutElementProperty.MEMORY.toString(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                Long newMemoryValue = (Long) event.getNewValue();
                Long oldMemoryValue = (Long) event.getOldValue();

                long differenceInMemory = newMemoryValue - oldMemoryValue;
                long newMemorySize = getLoadTracker().getMemorySize() + differenceInMemory;

                getLoadTracker().setMemorySize(newMemorySize);
            }
        });
    }

    /**
     * Reads elements only, not elementDescriptions; returns true at the first element marked
     * keepPagePreview whose state is not Loaded, and false for an empty list.
     */
    public boolean hasUnloadedPreviewElements() {
        for (LayoutElementDescription element : getElements()) {
            if (element.isKeepPagePreview() && element.getStatus().getState() != LoadState.Loaded)
                return true;
        }
        return false;
    }

    /**
     * Null is ignored. Each call creates new listener objects, distinct from any earlier ones, so
     * an element added twice can have its changes counted twice.
     */
    public void addElement (LayoutElementDescription layoutElementDescription) {
        if (layoutElementDescription != null) {
            layoutElementDescription.setPage(this);
            elements.add(layoutElementDescription);

            observeElementStatus(layoutElementDescription);
        }
    }

    /**
     * Starts from the no-arg constructor and copies only some fields: the load tracker and section
     * model are shared, size gets its own clone, and the three lists become new ArrayLists holding
     * the same element, motion and listener objects. Elements are not re-observed, and clone does
     * not call setPage, so their page link stays as it was. Fields not copied here, such as
     * previews, location, index, nameValue, note and the background, keep the no-arg constructor's
     * values.
     */
    @Override
	public Page clone() {
        Page p = new Page();

        p.pageId = this.pageId;
        p.backgroundColor = this.backgroundColor;
        p.fileName = this.fileName;
        p.indexInPdfValue = this.indexInPdfValue;
        p.name = this.name;
        p.preview = this.preview;
        p.group = this.group;
        p.sectionModel = this.sectionModel;
        p.loadTracker = this.loadTracker;

        if (this.size != null)
            p.size = this.size.clone();

        if (this.elements != null)
            p.elements = (List<LayoutElementDescription>) ((ArrayList) this.elements).clone();

        if (this.readingMotions != null)
            p.readingMotions = (List<ReadingMotion>) ((ArrayList) this.readingMotions).clone();

        if (this.listeners != null)
            p.listeners = (List<LEMarkerDescription>) ((ArrayList) this.listeners).clone();

        return p;
    }


    /**
     * Walks every entry and keeps the last one whose type matches, so with several matches the
     * winner depends on Hashtable enumeration order; returns null when none matches. previews must
     * be set through setPreviews first.
     */
    public LayoutSpec getPreviewByType(int type) {
        Enumeration<String> e = previews.keys();
        LayoutSpec preview = null;
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            if (previews.get(key).getType() == type)
                preview = previews.get(key);
        }

        return preview;
    }

    /**
     * Portrait asks for TYPE_PORTRAIT and every other orientation for TYPE_LANDSCAPE; if that
     * finds nothing, TYPE_DEFAULT is tried, then whichever entry the enumeration yields first.
     */
    public LayoutSpec getPreviewForContext(Context context) {
        int type;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            type = LayoutSpec.TYPE_PORTRAIT;
        else
            type = LayoutSpec.TYPE_LANDSCAPE;


        LayoutSpec layoutModel = getPreviewByType(type);

        if (layoutModel == null) {
            layoutModel = getPreviewByType(LayoutSpec.TYPE_DEFAULT);
        }

        if (layoutModel == null) {
            Enumeration<String> e = previews.keys();
            // On an empty table nextElement throws NoSuchElementException.
            String key = e.nextElement();
            layoutModel = previews.get(key);
        }

        return layoutModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write in the same order Page(Parcel) reads. Only these sixteen values travel, so
     * previews, thumbnail, reading motions, listeners, the load tracker, flags and location are
     * rebuilt or left at defaults on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageName);
        dest.writeString(pageId);
        dest.writeString(parentArticle);
        dest.writeString(fileName);
        dest.writeString(preview);
        dest.writeString(name);
        dest.writeString(group);
        dest.writeString(backgroundColor);
        // Elements travel by Java serialization, so each description's transient page and section
        // model arrive null.
        dest.writeSerializable((ArrayList<LayoutElementDescription>) elements);
        dest.writeParcelable(size, flags);
        dest.writeInt(indexInPdfValue);
        dest.writeString(pageNumbers);
        dest.writeInt(backgroundRatio);
        dest.writeInt(previewHeight);
        dest.writeString(nameValue);
        dest.writeString(note);
    }

    /**
     * Always exactly one entry, which is null when no location was set.
     */
    public List<ReaderLocation> getLocations(){
        List<ReaderLocation> locations = new ArrayList<>();
        locations.add(location);
        return locations;
    }

    /**
     * Copies fields by reference, so the element and motion lists, previews, size, load tracker,
     * parallax settings and listeners are the same objects in both pages, and a change through one
     * shows in the other. index, location, partId, mode, rotation and lessOneEnabled are not
     * copied, and visible is left true.
     */
    public Page(Page page) {

        this.pageName = page.pageName;
        this.pageId = page.pageId;
        this.parentArticle = page.parentArticle;
        this.fileName = page.fileName;
        this.preview = page.preview;
        this.name = page.name;
        this.group = page.group;
        this.backgroundColor = page.backgroundColor;
        this.elements = page.elements;
        this.previews = page.previews;
        this.elementDescriptions = page.elementDescriptions;
        this.readingMotions = page.readingMotions;
        this.size = page.size;
        this.indexInPdfValue = page.indexInPdfValue;
        this.pageNumbers = page.pageNumbers;
        this.thumbnail = page.thumbnail;
        this.extraData = page.extraData;
        this.background = page.background;
        this.backgroundRatio = page.backgroundRatio;
        this.previewHeight = page.previewHeight;
        this.loadTracker = page.loadTracker;
        this.flagged = page.flagged;
        this.nameValue = page.nameValue;
        this.note = page.note;
        this.zoom = page.zoom;
        this.indexInPdf = page.indexInPdf;
        this.pageIndexInPdf = page.pageIndexInPdf;
        this.parallaxSettings = page.parallaxSettings;
        this.listeners = page.listeners;
        this.sectionModel = page.sectionModel;
        this.readingMotionsEnabled = page.readingMotionsEnabled;

        // the parallax type is not carried over to the copy
        this.parallaxType = null;
    }

    /**
     * Any read failure is only printed, leaving the remaining fields at their defaults. The no-arg
     * constructor does not run, so parallaxSettings stays null.
     */
    protected Page(Parcel in) {
        // The tracker and empty lists are made before reading. elements come straight from the
        // parcel, not through addElement, so this page attaches no status listeners to them and
        // their page link is unset; elementDescriptions always starts empty.
        loadTracker = new PageStatus(this);
        elementDescriptions = new ArrayList<LayoutElementDescription>();
        this.readingMotions = new ArrayList<>();
        listeners = new ArrayList<LEMarkerDescription>();
        try {

            this.pageName = in.readString();
            this.pageId = in.readString();
            this.parentArticle = in.readString();
            this.fileName = in.readString();
            this.preview = in.readString();
            this.name = in.readString();
            this.group = in.readString();
            this.backgroundColor = in.readString();
            this.elements = (List<LayoutElementDescription>) in.readSerializable();
            // Size is read with its own class loader, matching writeParcelable in writeToParcel.
            this.size = in.readParcelable(Size.class.getClassLoader());
            this.indexInPdfValue = in.readInt();
            this.pageNumbers = in.readString();
            this.backgroundRatio = in.readInt();
            this.previewHeight = in.readInt();
            this.nameValue = in.readString();
            this.note = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild pages from a Parcel; newArray
     * serves typed arrays.
     */
    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
        public Page createFromParcel(Parcel source) {
            return new Page(source);
        }

        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    /**
     * Returns the field written by setNameText; setName writes nameValue, which is read through
     * getNameValue.
     */
    public String getName() {
        return name;
    }

    public void setPageIndexInPdf(int pageIndexInPdf) {
        this.pageIndexInPdf = pageIndexInPdf;
    }

    public DocumentSettings.Transition2 getParallaxType() {
        return parallaxType;
    }

    /**
     * The page's zero-based number, as the document parsers count pages.
     */
    public void setPageNumbers(String pageNumbers) {
        this.pageNumbers = pageNumbers;
    }

    public int getPageIndexInPdf() {
        return pageIndexInPdf;
    }

    public void setParentArticle(String parentArticle) {
        this.parentArticle = parentArticle;
    }

    public void setBackground(Layout background) {
        this.background = background;
    }

    public String getPageNumbers() {
        return pageNumbers;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setSectionModel(ReaderSettings sectionModel) {
        this.sectionModel = sectionModel;
    }

    public Layout getBackground() {
        return background;
    }

    public String getPreview() {
        return preview;
    }

    /**
     * Stores the given list itself, replacing the one made by the constructor.
     */
    public void setReadingMotions(ArrayList<ReadingMotion> readingMotions) {
        this.readingMotions = readingMotions;
    }

    public ReaderSettings getSectionModel() {
        return sectionModel;
    }

    public void setName(String title) {
        nameValue = title;
    }

    public List<ReadingMotion> getReadingMotions() {
        return readingMotions;
    }

    public void setNote(String annotation) {
        note = annotation;
    }

    public String getNameValue() {
        return nameValue;
    }

    public void setSizeValue(Constants.Size size) {
        this.size = size;
    }

    public void setThumbnail(String imagePath) {
        thumbnail = imagePath;
    }

    public String getNote() {
        return note;
    }

    public void setGroup(String tag) {
        group = tag;
    }

    public Size getSize() {
        return size;
    }

    public void setParallaxSettings(DocumentSettings parallaxSettings) {
        this.parallaxSettings = parallaxSettings;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public PageStatus getLoadTracker() {
        return loadTracker;
    }

    public String getGroup() {
        return group;
    }

    public DocumentSettings getParallaxSettings() {
        return parallaxSettings;
    }

    public boolean isReadingMotionsEnabled() {
        return readingMotionsEnabled;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Only appends, null included: no page link and no status listeners, unlike addElement.
     */
    public void addElementDescription(LayoutElementDescription description) {
        elementDescriptions.add(description);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Null and repeats are accepted.
     */
    public void addListener(LEMarkerDescription listener) {
        listeners.add(listener);
    }

    /**
     * Map.get yields null for a missing PARALLAX key, so a map without it clears the parallax
     * type; any other value type fails the cast.
     */
    public void applyFeatures(Map<PageFeature, Object> featuresMap) {
        setParallaxType((DocumentSettings.Transition2) featuresMap.get(PageFeature.PARALLAX));
    }

    public void setVisible(boolean isValid) {
        this.visible = isValid;
    }

    /**
     * Writes indexInPdf, the value getIndexInPdf returns; setIndexInPdf writes the other field,
     * indexInPdfValue.
     */
    public void setIndexInPdfValue(int indexInPdf) {
        this.indexInPdf = indexInPdf;
    }

    public void setBackgroundRatio(int ratio) {
        backgroundRatio = ratio;
    }

    public int getIndexInPdf() {
        return indexInPdf;
    }

    public void setBackgroundColor(String hexBackgroundColor) {
        backgroundColor = hexBackgroundColor;
    }

    public void setFileName(String imageName) {
        fileName = imageName;
    }

    public int getBackgroundRatio() {
        return backgroundRatio;
    }

    public void setReadingMotionsEnabled(boolean isReading) {
        readingMotionsEnabled = isReading;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setFlag(boolean isFlag) {
        flagged = isFlag;
    }

    public List<LayoutElementDescription> getElementDescriptions() {
        return elementDescriptions;
    }

    public void setPageName(String page) {
        pageName = page;
    }

    public void setPageId(String id) {
        pageId = id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPreviewHeight(int height) {
        previewHeight = height;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Writes indexInPdfValue, the index that clone and the parcel carry and getIndexInPdfValue
     * returns.
     */
    public void setIndexInPdf(int index) {
        indexInPdfValue = index;
    }

    public int getIndexInPdfValue() {
        return indexInPdfValue;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Keeps the given table itself; the preview lookups read it.
     */
    public void setPreviews(Hashtable<String, LayoutSpec> layoutModels) {
        previews = layoutModels;
    }

    @Override
    public String toString() {
        return "[Page: id=" + pageId + ", fileName=" + fileName + ", preview=" + preview + ", name=" + name + ", thumbnail=" + group
                + ", backgroundColor=" + backgroundColor + ", readingMotions=" + readingMotions + ", size=" + size + ", indexInPDF=" + indexInPdfValue + "]";
    }

    public List<LayoutElementDescription> getElements() {
		return elements;
	}
	
	public void setLocation(PagePositionLocation location){
		this.location = location;
	}
	
	public PagePositionLocation getLocation(){
		return location;
	}

	public void setNameText(String name) {
		this.name = name;
	}
	
	public void setParallaxType(DocumentSettings.Transition2 parallaxType){
		this.parallaxType = parallaxType;
	}

	public void setZoom(float zoom) {
		this.zoom  = zoom;
	}
	
	/**
	 * Same single, possibly null, location as getLocations, returned as an array.
	 */
	public ReaderLocation[] getLocationArray() {
		return new ReaderLocation[] {location};
	}

	public List<LEMarkerDescription> getListeners() {
		return listeners;
	}

	/** The part (resource group) of the document whose download brings this page's files. */
	private String partId;

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	/** Page placement mode read by the layout elements (5: relative to the container); no parser sets it. */
	private int mode;

	public int getMode() {
		return mode;
	}

	/** Rotation of the page in degrees, a part of the search index's page ids (ZaveIndex); no parser sets it. */
	private int rotation;

	public int getRotation() {
		return rotation;
	}

	/** Set by a sub-layout on its pages when its less-one mode is on. */
	private boolean lessOneEnabled;

	public void setLessOneEnabled(boolean lessOneEnabled) {
		this.lessOneEnabled = lessOneEnabled;
	}
}
