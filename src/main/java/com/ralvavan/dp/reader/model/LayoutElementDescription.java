/*
 * Describes one element placed on a page: identity, status, colour, actions, groups and frame. A
 * frame enters through applyFrame, which stores absolute bounds when no page size is known, keeps
 * a frame for which isSmall() holds as it is, and otherwise divides it by the page size in
 * setNormalizedFrame. Both of the last two paths end in setFrame, which records the frame together
 * with the page size it belongs to. The page and settings links are transient, and getSectionModel
 * falls back from its own settings to the page's. The constructor creates the status through
 * initStatus, and clone gives the copy its own status bound to the copy.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.util.Log;

import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class LayoutElementDescription implements Cloneable, Serializable {
    private static final long serialVersionUID = 10l;

    /**
     * Transient, so it is null after deserialization until setPage runs again; Page.addElement
     * sets it.
     */
    protected transient Page page;

    protected String _typeId;
    protected String _displayName;
    /**
     * Created by initStatus during construction; clone replaces it with a copy bound to the clone.
     */
    protected LayoutElementStatus _status;
    protected LayoutState _injectedState = null;
    protected boolean _userInteractionEnable;
    @ModelAnnotations.ColorValue
    protected int _backgroundColor;
    protected String _uniqueId;
    private Rect _relativeFrame;
    /**
     * Made once here and never reassigned: setNonPageRelativeBounds writes into it, and a clone
     * shares this same object with its original.
     */
    private Rect _nonPageRelativeBounds = new Rect();
    private Size _originalPageSize;
    private PathShape _animation;
    private boolean _hidden;
    private boolean _keepPagePreview = false;
    private String _id;
    private boolean _isPersistent;
    private String _statTag;

    /**
     * Both lists are shared with any clone, since clone copies them by reference.
     */
    private List<AveActionDescription> _aveActions = new ArrayList<>();
    private List<String> _groupsIDs = new ArrayList<String>();

    /**
     * Stays -1 until setChannel is called.
     */
    private int _channel = -1;

    /**
     * Transient; while null, getSectionModel asks the page instead.
     */
    private transient ReaderSettings sectionModel;

    private boolean _isVersionManaged = true;

    public LayoutElementDescription() {
        initStatus();
    }

    /**
     * Each part is divided by the matching page dimension: x and width by the page width, y and
     * height by the page height, so x 100 on a page 1000 wide is stored as 100 / 1000.
     */
    public void setNormalizedFrame(Rect absoluteFrame, Size pageSize) {

        Rect relativeFrame = new Rect();

        // A null frame or zero width, or a null page size or zero page width, skips the division
        // and logs an error.
        if (absoluteFrame != null && absoluteFrame.size.width != 0) {

            if (pageSize != null && pageSize.width != 0) {
                relativeFrame.origin.x = absoluteFrame.origin.x / pageSize.width;
                relativeFrame.origin.y = absoluteFrame.origin.y / pageSize.height;
                relativeFrame.size.width = absoluteFrame.size.width / pageSize.width;
                relativeFrame.size.height = absoluteFrame.size.height / pageSize.height;
            } else {
                Log.e("LayoutElementDescription", "originalPageModelSize is empty or null.");
            }
        } else {
            Log.e("LayoutElementDescription", "absoluteFrame is empty or null.");
        }

        // Runs even after a failed check, so the element then holds the new Rect with nothing
        // copied into it, paired with the given page size.
        setFrame(relativeFrame, pageSize);
    }

    public void setBackgroundColorFromString(String colorString) {
        String tempBackgroundColor = Constants.normalizeColorString(colorString);
        try {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read; the
            // catch below logs it and the previous colour stays.
            _backgroundColor = Color.parseColor(tempBackgroundColor);
        } catch (Exception e) {
            Log.e("LayoutElementDescription", "Exception when parsing color : " + tempBackgroundColor);
            e.printStackTrace();
        }
    }

    /**
     * A null frame changes nothing, and with a null page size isSmall() is never consulted.
     */
    public void applyFrame(Rect frame, Size pageModelSize) {

        if (frame != null) {
            if (pageModelSize == null) {
                setNonPageRelativeBounds(frame);
            } else if (frame.isSmall()) {
                setFrame(frame, pageModelSize);
            } else {
                setNormalizedFrame(frame, pageModelSize);
            }
        }
    }

    public void setFrame(Rect frame, Size originalPageSize) {
        // Stores the references as given, so later edits to the caller's Rect or Size show up in
        // this element.
        _relativeFrame = frame;
        _originalPageSize = originalPageSize;
    }

    /**
     * Object.clone copies every field by reference; status, animation and relative frame then get
     * their own copies, and the status copy is re-pointed at the new description. Lists,
     * non-page-relative bounds, page, injected state and original page size stay shared with the
     * original.
     */
    @Override
    public Object clone() {
        LayoutElementDescription o = null;
        try {
            o = (LayoutElementDescription) super.clone();
            if (_status != null) {
                o._status = (LayoutElementStatus) _status.clone();
                o._status.setLayoutElementDescription(o);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (_animation != null) {
            o._animation = (PathShape) _animation.clone();
        }

        if (_relativeFrame != null) {
            o._relativeFrame = (Rect) _relativeFrame.clone();
        }

        return o;
    }

    /**
     * Builds a new list on each call with the matching actions in insertion order, or an empty
     * list when none match; the action list itself is not changed.
     */
    public List<AveActionDescription> getAveActionsByType(AveActionDescription.TriggerType type) {
        List<AveActionDescription> list = new ArrayList<AveActionDescription>();
        for (Iterator<AveActionDescription> iterator = _aveActions.iterator(); iterator.hasNext(); ) {
            AveActionDescription actionDescription = iterator.next();
            if (actionDescription.getTriggerType() == type)
                list.add(actionDescription);
        }
        return list;
    }

    /**
     * Own settings first, then the page's, and null when there is neither a value here nor a page.
     */
    public ReaderSettings getSectionModel() {
        if (this.sectionModel == null) {
            if (getPage() != null)
                return getPage().getSectionModel();
            else
                return null;
        }
        return this.sectionModel;
    }

    /**
     * Properties come from fillProperties, which a subclass can override to add entries; HashMap
     * gives no fixed order, so the pairs after the class name and hash may print in any order.
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        Map<String, Object> propertiesMap = new HashMap<String, Object>();
        fillProperties(propertiesMap);
        sb.append('[').append(getClass().getSimpleName()).append('@').append(Integer.toHexString(hashCode())); //$NON-NLS-1$

        for (Iterator<Entry<String, Object>> i = propertiesMap.entrySet().iterator(); i.hasNext(); ) {
            sb.append(", ");
            Entry<String, Object> e = i.next();
            sb.append(e.getKey()).append(" = ").append(e.getValue());
        }

        sb.append(']');

        return sb.toString();
    }


    public boolean isHidden() {
        return _hidden;
    }

    public boolean isPersistent() {
        return _isPersistent;
    }

    public boolean isUserInteractionEnabled() {
        return _userInteractionEnable;
    }

    public boolean isVersionManaged() {
        return this._isVersionManaged;
    }

    public void setAnimation(PathShape animation) {
        this._animation = animation;
    }

    public void setBackgroundColor(int backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    public void setChannel(int channel) {
        this._channel = channel;
    }

    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    /**
     * Sets whether the element is hidden.
     */
    public void setHidden(boolean hidden) {
        this._hidden = hidden;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setVersionManaged(boolean isVersionManaged) {
        this._isVersionManaged = isVersionManaged;
    }

    public void setKeepPagePreview(boolean keepPagePreview) {
        this._keepPagePreview = keepPagePreview;
    }

    /**
     * Calls set on the owned Rect rather than reassigning the field.
     */
    public void setNonPageRelativeBounds(Rect nonPageRelativeBounds) {
        this._nonPageRelativeBounds.set(nonPageRelativeBounds);
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setPersistent(boolean persistent) {
        this._isPersistent = persistent;
    }

    public void setSectionModel(ReaderSettings sectionModel) {
        this.sectionModel = sectionModel;
    }

    public void setStatTag(String statTag) {
        this._statTag = statTag;
    }

    public void setTypeId(String typeId) {
        this._typeId = typeId;
    }

    public void setUniqueId(String uniqueId) {
        this._uniqueId = uniqueId;
    }

    /**
     * Null is skipped; duplicates are kept in the order added.
     */
    public void addAveAction(AveActionDescription e) {
        if (e != null)
            _aveActions.add(e);
    }

    public void setUserInteractionEnabled(boolean userInteractionEnable) {
        this._userInteractionEnable = userInteractionEnable;
    }

    /**
     * The base class adds only the id.
     */
    public void fillProperties(Map<String, Object> propertiesMap) {
        propertiesMap.put("id", getId());
    }

    public boolean isKeepPagePreview() {
        return _keepPagePreview;
    }

    /**
     * Null ids are skipped; repeats are kept.
     */
    public void addGroupId(String groupId) {
        if (groupId != null) {
            this._groupsIDs.add(groupId);
        }
    }

    /**
     * Returns the live list, so changes through it affect this element and every clone sharing it.
     */
    public List<AveActionDescription> getAveActions() {
        return _aveActions;
    }

    public PathShape getAnimation() {
        return _animation;
    }

    @ModelAnnotations.ColorValue
    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public int getChannel() {
        return _channel;
    }

    public String getDisplayName() {
        return _displayName;
    }

    /**
     * This method returns the list of groups Ids for the current LayoutElementDescription
     */
    public List<String> getGroupIds() {
        return this._groupsIDs;
    }

    public String getId() {
        return _id;
    }

    public LayoutState getInjectedState() {
        return _injectedState;
    }

    public Rect getNonPageRelativeBounds() {
        return _nonPageRelativeBounds;
    }

    public Size getOriginalPageSize() {
        return _originalPageSize;
    }

    public Page getPage() {
        return page;
    }

    public Rect getRelativeFrame() {
        return _relativeFrame;
    }

    public String getStatTag() {
        return _statTag;
    }

    public LayoutElementStatus getStatus() {
        return _status;
    }

    public String getTypeId() {
        return _typeId;
    }

    public String getUniqueId() {
        return _uniqueId;
    }


    /**
     * Called from the constructor, so an override in a subclass runs before that subclass's field
     * initializers and must not depend on them.
     */
    protected void initStatus() {
        _status = new LayoutElementStatus(this);
    }

    public void setInjectedState(LayoutState state) {
        this._injectedState = state;
    }

    /** Drawing order among the page's elements: a backdrop takes -1, below layer 0. */
    private int _layerIndex;

    public void setLayerIndex(int layerIndex) {
        _layerIndex = layerIndex;
    }
}
