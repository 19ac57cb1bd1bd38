/*
 * Holds one annotation as a plain mutable record: its kind, selected text and points, note, title,
 * owner identifiers, dates, deleted flag and where in the publication it sits. Identity rests on
 * the annotation ID, which drives both equals and hashCode. The reader location is not stored as
 * given but derived on first request, either from the location type, location ID and reader ID
 * together or else from the path, and then cached.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

public class BaseAnnotation implements IAnnotation
{
    /**
     * The annotation's identifier
     */
    protected String annotationId;

    /**
     * The color.
     */
    private int color;

    /**
     * The creation date.
     */
    protected Long creationDate;

    /**
     * The issue id of the publication linked to the annotation
     */
    protected String issueId;

    /**
     * The metadata.
     */
    protected String metadata;

    /**
     * The modification date.
     */
    protected Long modificationDate;

    /**
     * The note.
     */
    protected String note;

    /**
     * The path, used as a page location when no other location is set.
     */
    protected String path;

    /**
     * The reader identifier
     */
    private String readerId;

    /**
     * The selection points.
     */
    protected PointF selectionPoints[] = { new PointF(), new PointF() };

    /**
     * The selection text
     */
    protected String text;

    /**
     * The title of the annotation.
     */
    protected String title;

    /**
     * The type of the annotation.
     */
    protected AnnotationTypeEnum type;

    /**
     * The user identifier
     */
    protected String userId;

    /**
     * The deleted state
     */
    protected boolean deleted;

    /**
     * The location type
     */
    private String locationType;

    /**
     * The location id
     */
    private String locationId;

    /**
     * Cache filled by getLocation; once built it is not rebuilt, so later changes to locationId,
     * locationType, readerId or path do not reach a location already built.
     */
    private ReaderLocation location;

    /**
     * Leaves the type null and the color 0; the type can be given later through setType.
     */
    public BaseAnnotation()
    {
    }

    @Override
    public boolean equals( Object o )
    {
        // Same instance counts as equal; otherwise two annotations are equal when their IDs match,
        // across any IAnnotation implementation. A null ID on this side throws
        // NullPointerException. hashCode follows the ID to match.
        boolean isEquals = super.equals(o);
        if(!isEquals && o instanceof IAnnotation)
        {
            IAnnotation otherAnnotation = (IAnnotation) o;
            // A null ID on the other annotation yields false rather than an exception.
            return getId().equals(otherAnnotation.getId());
        }

        return isEquals;
    }

    @Override
    public int hashCode()
    {
        String id = getId();
        // Falls back to the identity hash while no ID is set, so setting the ID later changes the
        // hash; an annotation should get its ID before it goes into a hash-based set or map.
        return id != null ? id.hashCode() : super.hashCode();
    }

    @Override
    public ReaderLocation getLocation()
    {
        if( location == null )
        {
            // All three fields must be non-empty, not just non-null; the location kind comes from
            // the type string, and the ID and reader are then copied onto it.
            if( !TextUtils.isEmpty(locationId) && !TextUtils.isEmpty(locationType) && !TextUtils.isEmpty(readerId))
            {
                location = ReaderLocation.fromString(locationType);
                location.setLocationValue(locationId);
                location.setReaderId(readerId);
            }
            else if( !TextUtils.isEmpty(path))
            {
                // The path fallback uses location type code 0 with the path as its value and no
                // reader ID. If neither branch applies, the field stays null and the lookup is
                // tried again on the next call.
                location = ReaderLocation.fromType(0);
                location.setLocationValue(path);
            }
        }
        return location;
    }

    @Override
    public boolean isDeleted()
    {
        return deleted;
    }

    /**
     * Despite its name this is the setter for the deleted flag, which starts as false.
     */
    @Override
    public void isDeleted( boolean deleted )
    {
        this.deleted = deleted;
    }

    /**
     * Sets only the type; every other field keeps its default.
     */
    public BaseAnnotation( AnnotationTypeEnum type )
    {
        this.type = type;
    }

    @Override
    public int getColor()
    {
        return color;
    }

    @Override
    public Long getCreationDate()
    {
        return creationDate;
    }

    @Override
    public String getId()
    {
        return annotationId;
    }

    @Override
    public String getIssueId()
    {
        return issueId;
    }

    @Override
    public String getLocationId()
    {
        return locationId;
    }

    @Override
    public String getLocationType()
    {
        return locationType;
    }

    @Override
    public String getMetadata()
    {
        return metadata;
    }

    @Override
    public Long getModificationDate()
    {
        return modificationDate;
    }

    @Override
    public String getNote()
    {
        return note;
    }

    @Override
    public String getPath()
    {
        return path;
    }

    @Override
    public String getReaderId()
    {
        return readerId;
    }

    /**
     * Returns the stored array itself, so changing a point through it changes this annotation.
     */
    @Override
    public PointF[] getSelectionPoints()
    {
        return selectionPoints;
    }

    @Override
    public String getText()
    {
        return text;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public AnnotationTypeEnum getType()
    {
        return type;
    }

    @Override
    public String getUserId()
    {
        return userId;
    }

    @Override
    public void setColor( int color )
    {
        this.color = color;
    }

    @Override
    public void setCreationDate( Long creationDate )
    {
        this.creationDate = creationDate;
    }

    @Override
    public void setId( String annotationId )
    {
        this.annotationId = annotationId;
    }

    @Override
    public void setIssueId( String issueId )
    {
        this.issueId = issueId;
    }

    @Override
    public void setLocationId( String locationId )
    {
        this.locationId = locationId;
    }

    @Override
    public void setLocationType( String locationType )
    {
        this.locationType = locationType;
    }

    @Override
    public void setMetadata( String metadata )
    {
        this.metadata = metadata;
    }

    @Override
    public void setModificationDate( Long modificationDate )
    {
        this.modificationDate = modificationDate;
    }

    @Override
    public void setNote( String note )
    {
        this.note = note;
    }

    @Override
    public void setPath( String path )
    {
        this.path = path;
    }

    @Override
    public void setReaderId( String readerId )
    {
        this.readerId = readerId;
    }

    /**
     * Keeps the caller's array rather than copying it; the default holds two points at the origin.
     */
    @Override
    public void setSelectionPoints( PointF[] selectionPoints )
    {
        this.selectionPoints = selectionPoints;
    }

    @Override
    public void setText( String text )
    {
        this.text = text;
    }

    @Override
    public void setTitle( String title )
    {
        this.title = title;
    }

    @Override
    public void setType( AnnotationTypeEnum type )
    {
        this.type = type;
    }

    @Override
    public void setUserId( String userId )
    {
        this.userId = userId;
    }


}
