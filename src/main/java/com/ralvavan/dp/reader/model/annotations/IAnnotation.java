package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * Annotation interface contract
 * 
 */
public interface IAnnotation extends Identifiable
{

    /**
     * Redeclared so that implementations define equality; BaseAnnotation compares by identifier.
     */
    @Override
    public boolean equals(Object o);

    /**
     * Fetch color
     * 
     * @return
     */
    public int getColor();

    /**
     * Fetch creation date
     * 
     * @return
     */
    public Long getCreationDate();

    /**
     * Fetch identifier
     * 
     * @return
     */
    @Override
    public String getId();

    /**
     * Fetch issue id
     * 
     * @return
     */
    public String getIssueId();

    /**
     * Fetch location identifier
     * 
     * @return
     */
    public String getLocationId();

    /**
     * Fetch location type
     * 
     * @return
     */
    public String getLocationType();

    /**
     * Fetch metadata
     * 
     * @return
     */
    public String getMetadata();

    /**
     * Fetch modification date
     * 
     * @return
     */
    public Long getModificationDate();

    /**
     * Fetch notes
     * 
     * @return
     */
    public String getNote();

    /**
     * Fetch path
     * 
     * @return
     */
    public String getPath();

    /**
     * Fetch reader identifier
     * 
     * @return
     */
    public String getReaderId();

    /**
     * Fetch text
     * 
     * @return
     */
    public String getText();

    /**
     * Fetch title
     * 
     * @return
     */
    public String getTitle();

    /**
     * Fetch annotation type
     * 
     * @return
     */
    public AnnotationTypeEnum getType();

    /**
     * Fetch user id
     * 
     * @return
     */
    public String getUserId();

    /**
     * Assign color
     * 
     * @param color
     */
    public void setColor(int color);

    /**
     * Assign creation date
     * 
     * @param creationDate
     */
    public void setCreationDate(Long creationDate);

    /**
     * Assign identifier
     * 
     * @param annotationId
     */
    public void setId(String annotationId);

    /**
     * Assign issue id
     * 
     * @param issueId
     */
    public void setIssueId(String issueId);

    /**
     * Assign location identifier
     * 
     * @param locationId
     */
    public void setLocationId(String locationId);

    /**
     * Assign location type
     * 
     * @param locationType
     */
    public void setLocationType(String locationType);

    /**
     * Assign metadata
     * 
     * @param metadata
     */
    public void setMetadata(String metadata);

    /**
     * Assign modification date
     * 
     * @param modificationDate
     */
    public void setModificationDate(Long modificationDate);

    /**
     * Assign notes
     * 
     * @param notes
     */
    public void setNote(String notes);

    /**
     * Assign path
     * 
     * @param path
     */
    public void setPath(String path);

    /**
     * Assign reader id
     * 
     * @param readerId
     */
    public void setReaderId(String readerId);

    /**
     * Assign text
     * 
     * @param text
     */
    public void setText(String text);

    /**
     * Assign title
     * 
     * @param title
     */
    public void setTitle(String title);

    /**
     * Assign type
     * 
     * @param type
     */
    public void setType(AnnotationTypeEnum type);

    /**
     * Fetch selection points
     * 
     * @return
     */
    public PointF[] getSelectionPoints();

    /**
     * Assign selection points
     * 
     * @param selectionPoints
     */
    public void setSelectionPoints(PointF[] selectionPoints);

    /**
     * Assign user id
     * 
     * @param userId
     */
    public void setUserId(String userId);

    /**
     * Get location
     * 
     * @return
     */
    public ReaderLocation getLocation();

    /**
     * Return true if deleted
     * @return
     */
    public boolean isDeleted();

    /**
     * Set true annotation is deleted
     * @param deleted
     */
    public void isDeleted(boolean deleted);
}
