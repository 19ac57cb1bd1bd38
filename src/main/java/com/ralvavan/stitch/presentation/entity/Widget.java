/*
 * Holds the columns that every widget kind shares, and each annotated subclass adds its own table
 * columns on top. Annotated fields are persisted by ORMLite; the plain fields (stitch, references,
 * extraFields, imageIdList) are not, and stay null after a load until set from their string
 * columns or by the caller. Several StitchWidgetInterface methods are answered from stored columns
 * with other names: getLabel from reference, getImages from the parsed references, getTitle from
 * backgroundColor and getBadge from render.
 */
package com.ralvavan.stitch.presentation.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import app.content.ItemType;
import app.content.LayoutType;
import app.content.LinkTarget;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * A widget of a stitch page; each kind is stored in its own table and grouped by its "stitchId"
 * column. Lists and maps are stored as their JSON strings and parsed back after loading.
 */
public abstract class Widget implements StitchWidgetInterface {
    /**
     * Primary key of each widget table; saving two widgets of one kind with the same id writes to
     * a single row.
     */
    @DatabaseField(id = true, columnName = "id")
    private String id;
    /**
     * Links the widget to its Stitch row by value only; there is no foreign-key annotation, so the
     * parent object is not loaded with it.
     */
    @DatabaseField(columnName = "stitchId")
    private String stitchId;
    @DatabaseField(columnName = "type")
    private ItemType type;
    @DatabaseField(columnName = "reference")
    private String reference;
    @DatabaseField(columnName = "referencesString")
    private String referencesString;
    @DatabaseField(columnName = "target")
    private LinkTarget target;
    @DatabaseField(columnName = "height")
    private int height;
    @DatabaseField(columnName = "hasBackgroundColor")
    private boolean hasBackgroundColor;
    @DatabaseField(columnName = "backgroundColor")
    private String backgroundColor;
    @DatabaseField(columnName = "sticky")
    private boolean sticky;
    @DatabaseField(columnName = "hidden")
    private boolean hidden;
    @DatabaseField(columnName = "order")
    private int order;
    @DatabaseField(columnName = "render")
    private LayoutType render;
    /**
     * Stored through Java serialization, so Size must remain Serializable, and changing its fields
     * can make rows that were saved earlier unreadable.
     */
    @DatabaseField(columnName = "content", dataType = DataType.SERIALIZABLE)
    private Size content;
    @DatabaseField(columnName = "extraFieldsString")
    private String extraFieldsString;
    @DatabaseField(columnName = "imageIdsString")
    private String imageIdsString;
    /**
     * Not persisted; it is null until setStitch is called, so getDescriptor returns null on a
     * freshly loaded widget.
     */
    private Stitch stitch;
    /**
     * Parsed form of referencesString; setReferencesString does not update it, and setReferences
     * does not update the string, so the two must be kept in step by the caller.
     */
    private List<String> references;
    private Map<String, Object> extraFields;
    /**
     * Parsed form of imageIdsString, and it is exposed through getTags.
     */
    private List<String> imageIdList;

    /** Width and height of a widget's content. */
    public static class Size implements Serializable {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStitchId() {
        return stitchId;
    }

    public void setStitchId(String stitchId) {
        this.stitchId = stitchId;
    }

    @Override
    public Stitch getDescriptor() {
        return stitch;
    }

    public void setStitch(Stitch stitch) {
        this.stitch = stitch;
    }

    @Override
    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    @Override
    public String getLabel() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReferencesString() {
        return referencesString;
    }

    public void setReferencesString(String referencesString) {
        this.referencesString = referencesString;
    }

    @Override
    public List<String> getImages() {
        return references;
    }

    public void setReferences(List<String> references) {
        this.references = references;
    }

    public LinkTarget getTarget() {
        return target;
    }

    public void setTarget(LinkTarget target) {
        this.target = target;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean isCached() {
        return hasBackgroundColor;
    }

    public void setHasBackgroundColor(boolean hasBackgroundColor) {
        this.hasBackgroundColor = hasBackgroundColor;
    }

    @Override
    public String getTitle() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public boolean isEnabled() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    @Override
    public boolean isClickable() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * getRender and getBadge return the same field, so setRender changes both.
     */
    public LayoutType getRender() {
        return render;
    }

    @Override
    public LayoutType getBadge() {
        return render;
    }

    public void setRender(LayoutType render) {
        this.render = render;
    }

    public Size getContent() {
        return content;
    }

    public void setContent(Size content) {
        this.content = content;
    }

    public String getExtraFieldsString() {
        return extraFieldsString;
    }

    public void setExtraFieldsString(String extraFieldsString) {
        this.extraFieldsString = extraFieldsString;
    }

    public Map<String, Object> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(Map<String, Object> extraFields) {
        this.extraFields = extraFields;
    }

    public String getImageIdsString() {
        return imageIdsString;
    }

    public void setImageIdsString(String imageIdsString) {
        this.imageIdsString = imageIdsString;
    }

    public List<String> getTags() {
        return imageIdList;
    }

    public void setImageIdList(List<String> imageIdList) {
        this.imageIdList = imageIdList;
    }
}
