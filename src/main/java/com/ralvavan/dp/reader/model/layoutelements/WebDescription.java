/*
 * Describes a web layout element: a file source, an HTML string, an online flag, display flags, an
 * optional alternate image description, action lists keyed by trigger name, and scrollable zones.
 * Values are pushed in through setters and the put and add methods, and fillProperties exposes the
 * file's relative path in the shared property map. Zones are built by
 * ScrollableZone.fromAttributes, which turns x, y, width and height into edge coordinates and
 * picks one of the shared ScrollDirection constants.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class WebDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private FileSource _fileSource = null;
    private LEImageDescription _alternateImageDescription = null;
    /**
     * Keyed by trigger name; getWebActions returns null for a trigger that was never put.
     */
    private Map<String, List<AveActionDescription>> _webActionLists = new HashMap<String, List<AveActionDescription>>();
    /**
     * Scrolling, scaling and a transparent background default to on; preloading and content
     * scrolling default to off.
     */
    private boolean _canScroll = true;
    private boolean _canScale = true;
    private boolean _backgroundTransparent = true;
    private boolean _preload = false;
    private boolean _canScrollContents = false;
    private boolean _contentOnline;
    private String _htmlContent;
    private Constants.Rect _srcRect;
    private Constants.Rect _srcRectRelative;
    
	@Override
	public void fillProperties(Map<String, Object> properties) {
		super.fillProperties(properties);
		properties.put("url", _fileSource.getRelativePath());
	}
	  
    public void setContentOnline(boolean _contentOnline) {
		this._contentOnline = _contentOnline;
	}
    
	public void setFileSource(FileSource _fileSource) {
		this._fileSource = _fileSource;
	}
	
	public void setHtmlContent(String _htmlContent) {
		this._htmlContent = _htmlContent;
	}
	
	public void setPreload(boolean _preload) {
		this._preload = _preload;
	}
	
	public void setSrcRect(Constants.Rect _srcRect) {
		this._srcRect = _srcRect;
	}
	
	public void setSrcRectRelative(Constants.Rect _srcRectRelative) {
		this._srcRectRelative = _srcRectRelative;
	}
	
    /**
     * Merges into the existing map; a trigger already present has its list replaced by the
     * incoming one, not appended to.
     */
    public void putAllWebActions(Map<String, List<AveActionDescription>> webActionLists) {
        _webActionLists.putAll(webActionLists);
    }

    /**
     * addScrollableZone appends in call order without checking ids.
     */
    private List<ScrollableZone> _scrollableZones = new ArrayList<WebDescription.ScrollableZone>();

    public void addScrollableZone(ScrollableZone scrollableZone) {
        _scrollableZones.add(scrollableZone);
    }

    /**
     * Get canScale
     * 
     * @return canScale
     */
    public boolean isCanScale() {
        return _canScale;
    }

    /**
     * Get canScroll
     * 
     * @return canScroll
     */
    public boolean isCanScroll() {
        return _canScroll;
    }
    
    /**
     * Get canScrollContents
     * 
     * @return canScrollContents
     */
    public boolean isCanScrollContents() {
        return _canScrollContents;
    }
    
	public void setCanScrollContents(boolean _canScrollContents) {
		this._canScrollContents = _canScrollContents;
	}
    
    /**
     * Get alternateImageDescription
     * 
     * @return alternateImageDescription
     */
    public LEImageDescription getAlternateImageDescription() {
        return _alternateImageDescription;
    }

    /**
     * Get webActions
     * 
     * @param trigger
     *            (String) - select event type
     * @return List of AveActionDescription
     */
    public List<AveActionDescription> getWebActions(String trigger) {
        return _webActionLists.get(trigger);
    }

    /**
     * Get file source
     * 
     * @return fileSource
     */
    public FileSource getFileSource() {
        return _fileSource;
    }
    
    /**
     * @return scrollableZones
     */
    public List<ScrollableZone> getScrollableZones() {
        return _scrollableZones;
    }

    /**
     * Is Preload
     * 
     * @return True if preload, False otherwise.
     */
    public boolean isPreload() {
        return _preload;
    }

    /**
     * Has alternate image description
     * 
     * @return True if exist, False otherwise
     */
    public boolean hasAlternateImageDescription() {
        return _alternateImageDescription != null;
    }

    /**
     * Get background transparent
     * 
     * @return True if background transparent, False otherwise
     */
    public boolean isBackgroundTransparent() {
        return _backgroundTransparent;
    }

    /**
     * Is content online
     * 
     * @return contentOnline
     */
    public boolean isContentOnline() {
        return _contentOnline;
    }

    /**
     * Set alternateImageDescription
     * 
     * @param alternateImageDescription
     *            (LEImageDescription)
     */
    public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
        this._alternateImageDescription = alternateImageDescription;
    }

    /**
     * Set background transparent
     * 
     * @param backgroundTransparent
     *            (boolean)
     */
    public void setBackgroundTransparent(boolean backgroundTransparent) {
        this._backgroundTransparent = backgroundTransparent;
    }

    /**
     * Set canScale
     * 
     * @param canScale
     *            (boolean)
     */
    public void setCanScale(boolean canScale) {
        this._canScale = canScale;
    }

    /**
     * Set canScroll
     * 
     * @param canScroll
     */
    public void setCanScroll(boolean canScroll) {
        this._canScroll = canScroll;
    }

    /**
     * Web scrollable zones nested class.
     */
    public static class ScrollableZone {
        /**
         * Four flags naming the edges along which a zone may scroll: VERTICAL sets top and bottom,
         * HORIZONTAL sets left and right.
         */
        public static class ScrollDirection {
            /**
             * These four constants are single shared mutable objects; changing a public flag on
             * one changes it for every zone that points to that constant.
             */
            public static final ScrollDirection BOTH = new ScrollDirection(true, true, true, true);
            public static final ScrollDirection VERTICAL = new ScrollDirection(false, true, false, true);
            public static final ScrollDirection HORIZONTAL = new ScrollDirection(true, false, true, false);
            public static final ScrollDirection NONE = new ScrollDirection(false, false, false, false);
            
            public boolean left;
            public boolean top;
            public boolean right;
            public boolean bottom;

            public ScrollDirection(boolean l, boolean t, boolean r, boolean b) {
                left = l;
                top = t;
                right = r;
                bottom = b;
            }

            /**
             * Compares all four flags, so new ScrollDirection(false, true, false, true) equals
             * VERTICAL even though it is another object.
             */
            @Override
            public boolean equals(Object o) {
                if (o == null)
                    return false;
                if (!(o instanceof ScrollDirection))
                    return false;
                return left == ((ScrollDirection) o).left &&
                        top == ((ScrollDirection) o).top &&
                        right == ((ScrollDirection) o).right &&
                        bottom == ((ScrollDirection) o).bottom;
            }
            
            @Override
            public String toString() {
            	// Example output for VERTICAL: DIR{l: false, t: true, r: false, b: true}.
            	return "DIR{" + "l: " + left + ", t: " + top + ", r: " + right + ", b: " + bottom + "}";
            }
        }
        
        public ScrollDirection direction;
        public String id;
        public String parentId;
        /**
         * Edges in the same units as the x, y, width and height attributes: right is left plus
         * width and bottom is top plus height.
         */
        public float top;
        public float left;
        public float right;
        public float bottom;

        public ScrollableZone() {
        }
        /**
         * Builds a zone from one XML element's attributes; each field is set once, and the
         * direction always ends up as one of the four shared constants.
         */
        public static ScrollableZone fromAttributes(Attributes attrs) {
            ScrollableZone zone = new ScrollableZone();
            zone.id = attrs.getValue("id");
            // Reads the parent id under "idParent" first and falls back to the lowercase
            // "idparent" spelling; if both are absent parentId stays null.
            String idParent = attrs.getValue("idParent");
            if (idParent == null)
            	idParent = attrs.getValue("idparent");
            zone.parentId = idParent;
            zone.left = Constants.parseFloatValue(attrs.getValue("x"));
            zone.top = Constants.parseFloatValue(attrs.getValue("y"));
            // Worked example: x=10, y=20, width=50, height=30 gives left 10, top 20, right 60,
            // bottom 50.
            zone.right = zone.left + Constants.parseFloatValue(attrs.getValue("width"));
            zone.bottom = zone.top + Constants.parseFloatValue(attrs.getValue("height"));

            // The scrollable attribute must be present, since equalsIgnoreCase is called on it;
            // matching ignores case, so "vertical" selects VERTICAL, and any unrecognised value
            // selects NONE.
            String scrollable = attrs.getValue("scrollable");
            if (scrollable.equalsIgnoreCase("VERTICAL")) {
                zone.direction = ScrollDirection.VERTICAL;
            } 
            else if (scrollable.equalsIgnoreCase("HORIZONTAL")) {
                zone.direction = ScrollDirection.HORIZONTAL;
            }
            else if (scrollable.equalsIgnoreCase("BOTH")) {
                zone.direction = ScrollDirection.BOTH;
            } 
            else {
                zone.direction = ScrollDirection.NONE;
            }

            return zone;
        }
    }
}
