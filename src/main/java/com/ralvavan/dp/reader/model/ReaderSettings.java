/*
 * Holds the reader's display and navigation settings for one document. Some setters record the old
 * value and fire a PropertyChangeSupport event with this object as source: those for zoom, page
 * display, snapping, document type, paging mode, transition type, guided navigation, the detector
 * and the page caption. The remaining setters only store their field. Two values are derived
 * rather than read directly: getPagingMode resolves an unset marker from the document type, and
 * isMultiPage is forced false for PDF documents.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants.AVEDocumentType;
import com.ralvavan.dp.reader.model.Constants.PageCaptionType;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.DocumentSettings.TransitionType;
import com.ralvavan.dp.reader.model.layoutelements.quizz.LrsSettings;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ReaderSettings
{
	/**
	 * Each constant's text is the property name carried by the matching setter's event. For
	 * example, setZoomMax fires "zoomMax".
	 */
	public static enum ReaderSettingProperty
	{
		ZOOMMAX("zoomMax"),
		CANZOOM("canZoom"),
		PAGEDISPLAY("pageDisplay"),
		SNAPACTIVATED("snapActivated"),
		DOCUMENTTYPE("documentType"),
		PAGINGMODE("pagingMode"),
		TRANSITIONTYPE("transitionType"),
		GUIDEDNAVIGATIONACTIVATED("guidedNavigationActivated"),
		
		
		READINVERSED("readInverse"),	
		RMDETECTORACTIVATED("rmDetectorActivated"),
		PAGECAPTIONSUMMARY("pageCaptionSummary");
		
		private final String _text;
		
		
		private ReaderSettingProperty(String text)
		{
			_text = text;
		}
		
		public String toString() 
		{
			return _text;
		}
	}
	
	
	private boolean interactive = false;
	private int currentPageIndex = -1;
	private IssueData navigator;
	private boolean canZoom;
	private float zoomMax;
	private boolean fixedLayout = false;
	private PageDisplay pageDisplay;
	private WebServerControllerListener serverListener;
	private Credentials pageView;
	private boolean snapActivated;
	private int pagingMode;
	private TransitionType transitionType;
	private boolean guidedNavigationActivated;
	private boolean readInverse;
	private boolean rmDetectorActivated;
	private boolean edgeSwipe;
	private ReflowSettings displayOptions;
	private LrsSettings quizzMode;
	private HighlightSettings readingPreferences = new HighlightSettings();
	private PageCaptionType pageCaptionSummary;
	private boolean scrollable;
	private boolean animated;
	private boolean fullScreen;
	private boolean skipPreview;
	private float scale = 1f;

	/**
	 * Annotation styles.
	 */
	private AnnotationStyles annotationStyles = new AnnotationStyles();
	/**
	 * Null until setDocumentType runs. While it is null, getPagingMode resolves the unset mode to
	 * 1 and isMultiPage follows the multiPage flag alone.
	 */
	private AVEDocumentType documentType;
	private boolean multiPage;
	private int renderLimit;
	private Point viewportOffset;
	
	private PropertyChangeSupport changeSupport;
	
	public ReaderSettings()
	{
		//defaults
		pageDisplay = PageDisplay.PageDisplayDefault;
		canZoom = true;
		zoomMax = 1;
		changeSupport = new PropertyChangeSupport(this);
		snapActivated = true;
        // -1 is the unset marker that getPagingMode resolves the first time it is read.
        pagingMode = -1;
        transitionType = TransitionType.SCROLL;
        guidedNavigationActivated = true;
        rmDetectorActivated = true;
        scrollable = false;
        fullScreen = false;
        multiPage = true;
        displayOptions = new ReflowSettings();
        animated = true;
        renderLimit = 2000;
        viewportOffset = null; // no viewport offset by default
	}
	
	
	public  synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	 }
	
	 /**
	  * The synchronized setters call their listeners while holding this object's lock, so listener
	  * code runs inside that lock.
	  */
	 public  synchronized void setCanZoom(boolean canChange)
	 {
		 boolean old = this.canZoom;
		 this.canZoom = canChange;
		 // PropertyChangeSupport skips the event when the old and new values are equal and
		 // non-null. Setting the same flag twice therefore notifies only once, but for object
		 // properties a null-to-null change still fires.
		 changeSupport.firePropertyChange(ReaderSettingProperty.CANZOOM.toString(), old, this.canZoom);
	 }
	 public  synchronized void setDocumentType(AVEDocumentType type)
	 {
		 AVEDocumentType old = this.documentType;
		 this.documentType = type;
		 changeSupport.firePropertyChange(ReaderSettingProperty.DOCUMENTTYPE.toString(), old, this.documentType);
	 }
	 
	 /**
	  * Not synchronized, unlike most setters here, so it fires its event without taking the
	  * instance lock.
	  */
	 public  void setGuidedNavigationActivated(boolean guidedNavigationActivated)
	 {
		 boolean old = this.guidedNavigationActivated;
		 this.guidedNavigationActivated = guidedNavigationActivated;
		 changeSupport.firePropertyChange(ReaderSettingProperty.GUIDEDNAVIGATIONACTIVATED.toString(), old, this.guidedNavigationActivated);
	 }
	 
	 public  synchronized void setPageCaptionSummary(PageCaptionType type)
	 {
		 PageCaptionType old = this.pageCaptionSummary;
		 this.pageCaptionSummary = type;
		 changeSupport.firePropertyChange(ReaderSettingProperty.PAGECAPTIONSUMMARY.toString(), old, this.pageCaptionSummary);
	 }
	 
	 public  synchronized void setPageDisplay(PageDisplay pageDisplay)
	 {
		 PageDisplay old = this.pageDisplay;
		 this.pageDisplay = pageDisplay;
		 changeSupport.firePropertyChange(ReaderSettingProperty.PAGEDISPLAY.toString(), old, this.pageDisplay);
	 }
	 
	 public synchronized void setPagingMode(int pagingMode)
	 {
		 int old = this.pagingMode;
		 this.pagingMode = pagingMode;
		 changeSupport.firePropertyChange(ReaderSettingProperty.PAGINGMODE.toString(), old, this.pagingMode);
	 }

	 public void setRmDetectorActivated(boolean activated) {
		 boolean old = this.rmDetectorActivated;
		 this.rmDetectorActivated = activated;
		 changeSupport.firePropertyChange(ReaderSettingProperty.RMDETECTORACTIVATED.toString(), old, this.rmDetectorActivated);
	 }
	 
	 public synchronized void setSnapActivated(boolean snapActivated)
	 {
		 boolean old = this.snapActivated;
		 this.snapActivated = snapActivated;
		 changeSupport.firePropertyChange(ReaderSettingProperty.SNAPACTIVATED.toString(), old, this.snapActivated);
	 }

	 public void setTransitionType(TransitionType transitionType)
	 {
		 TransitionType old = this.transitionType;
		 this.transitionType = transitionType;
		 changeSupport.firePropertyChange(ReaderSettingProperty.TRANSITIONTYPE.toString(), old, this.transitionType);
	 }
	 
	 /**
	  * Compares by identity to skip a listener that is already registered. Adding the same
	  * instance twice leaves a single registration, and one remove call then detaches it.
	  */
	 public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		boolean found = false;
		for(PropertyChangeListener l : changeSupport.getPropertyChangeListeners() )
			if( l == listener )
			{
				found = true;
		        break;
			}
		if( !found )
			changeSupport.addPropertyChangeListener(listener);
	 }
	 
	 public synchronized void setZoomMax(float zoomMax)
	 {
		 float old = this.zoomMax;
		 this.zoomMax = zoomMax;
		 changeSupport.firePropertyChange(ReaderSettingProperty.ZOOMMAX.toString(), old, this.zoomMax);
	 }
	 
	 public synchronized int getPagingMode() {
		 // If no document type has been set, the magazine check below is false and the mode
		 // resolves to 1.
		 int pm = pagingMode;
		if (pm == -1) 
		{
			// unset: 1 by default, 0 for magazine documents
			pm = 1;		
			if (getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag)
			{
				pm = 0;
			}		
		}
		// Writing the resolved value back means later setDocumentType calls no longer change it,
		// and no PAGINGMODE event announces it. Only setPagingMode(-1) makes it resolve again.
		pagingMode = pm;		
		return pagingMode;
	}
	 
	 public synchronized boolean isSnapActivated() {
		return snapActivated;
	}
	 
	 public boolean isFullScreen() {
		 return fullScreen;
	 }
	 
	 /**
	  * Only stores the flag and fires no event, so listeners learn of the change only by calling
	  * isReadInverse.
	  */
	 public void setReadInverse(boolean readInverse)
	 {
		 this.readInverse = readInverse;
	 }
	 
	 public void setCurrentPageIndex(int index) {
		 currentPageIndex = index;
	 }
	 
	 public void setAnimated(boolean animated) {
		 this.animated = animated;
	 }
	 
	 public void setMultiPage(boolean multiPage) {
		this.multiPage = multiPage;
	}
	 
	 public void setNavigator(IssueData navigator) {
		 this.navigator = navigator;
	 }
		
	 
	 /**
	  * Replaces the AnnotationStyles built at construction. getAnnotationStyles returns this same
	  * instance, so edits made through it apply to these settings.
	  */
	 public void setAnnotationStyles(AnnotationStyles annotationStyles) {
		 this.annotationStyles = annotationStyles;
	 }
	 
	 public void setFixedLayout(boolean fixedLayout) {
		 this.fixedLayout = fixedLayout;
	 }
	 
	 public void setQuizzMode (LrsSettings settings) {
		 this.quizzMode = settings;
	 }
	 
	 /**
	  * Writes the same displayOptions field that getDisplayOptions returns. Until this is called,
	  * that field holds the constructor's default ReflowSettings.
	  */
	 public void setReflowSettings (ReflowSettings rs) {
		 this.displayOptions = rs;
	 }
	 
	 /**
	  * Replaces the HighlightSettings created along with this object. getReadingPreferences
	  * returns whatever was stored last.
	  */
	 public void setReadingPreferences (HighlightSettings hs) {
		 this.readingPreferences = hs;
	 }

     /**
      * The nativeMenu argument becomes the edge-swipe flag that isEdgeSwipe reads.
      */
     public void setEdgeSwipe(boolean nativeMenu) {
    	 this.edgeSwipe = nativeMenu;
     }

     public void setFullScreen(boolean fs) {
    	 this.fullScreen = fs;
     }
     
     public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	 }
     
     public void setPageView(Credentials pageView) {
    	 this.pageView = pageView;
     }
     
   
 	public void setServerListener(WebServerControllerListener serverListener) {
 		this.serverListener = serverListener;
 	}	 
	 
	public boolean isCanZoom() {
		return canZoom;
	}

	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
	}

    public boolean isAnimated()
    {
    	return animated;
    }
    
    public int getCurrentPageIndex() {
		return currentPageIndex;
	}
    
	public synchronized AVEDocumentType getDocumentType() {
		return this.documentType;
	}
	
	public int getRenderLimit() {
		return renderLimit;
	}
	
	public IssueData getNavigator() {
		return this.navigator;
	}
	
	
	public AnnotationStyles getAnnotationStyles() {
		return this.annotationStyles;
	}
	
	
	public PageCaptionType getPageCaptionSummary() {
		return this.pageCaptionSummary;
	}
	

	public synchronized PageDisplay getPageDisplay() {
		return this.pageDisplay;
	}

	public Point getViewportOffset() {
		return viewportOffset;
	}
 
	public LrsSettings getQuizzMode() {
		return this.quizzMode;
	}
	
	/**
	 * return display options
	 * @return
	 */
	public ReflowSettings getDisplayOptions() {
		return this.displayOptions;
	}
	
	public HighlightSettings getReadingPreferences() {
		return this.readingPreferences;
	}
	
	public TransitionType getTransitionType() {
		return this.transitionType;
	}
	
	public WebServerControllerListener getServerListener(){
		return this.serverListener;
	}

	public synchronized float getZoomMax() {
		return zoomMax;
	}

	public boolean isInteractive()
	{
		return interactive;
	}
	
	public boolean isMultiPage() {
		// PDF documents never report multi-page, whatever the flag says. With multiPage true, a
		// magazine type gives true and the PDF type gives false.
		return multiPage && ( documentType != AVEDocumentType.AVEDocumentTypePdf);
	}
	
	public boolean isGuidedNavigationActivated() {
		return guidedNavigationActivated;
	}

	public boolean isFixedLayout() {
		return fixedLayout;
	}
	
	public boolean isReadInverse() {
		return readInverse;
	}


	public boolean isRmDetectorActivated() {
		return rmDetectorActivated;
	}
	
	public void setSkipPreview(boolean skipPreview) {
		this.skipPreview = skipPreview;
	}

	/** Page previews show unless the document skips them. */
	public boolean isVisible() {
		return !skipPreview;
	}

	/** Scale the pages open at. */
	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean isEdgeSwipe() {
		return edgeSwipe;
	}


}
