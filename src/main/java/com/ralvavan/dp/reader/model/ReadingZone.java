/*
 * Describes one rectangular zone of a page: its bounds, type and scene id, an ordered list of shot
 * ids with a rectangle per shot, annotation ids with points, and shot infos keyed by id. Shot
 * rectangles are stored relative to the zone, and getAbsoluteShotRect maps them into the
 * coordinates of the zone's bounds. The first, last, next and previous helpers walk shotIds and
 * annotationIds by position and return null instead of throwing when there is nothing there.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.ReadingZoneType;
import com.ralvavan.dp.reader.model.Constants.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.keyvalue.AnnotationPoint;
import app.keyvalue.ShotInfo;

public class ReadingZone implements Cloneable
{
	private String 			   sceneId;
	private Rect 			   bounds;
	private ReadingZoneType    type;
	
	private List<String> 	   shotIds 			 = new ArrayList<String>();
	private Map<String, Rect>  shotRects 		 = new HashMap<String, Rect>();
	
	private List<String> 	   annotationIds 	 = new ArrayList<String>();
    private Map<String, AnnotationPoint> annotationPoints = new HashMap<>();

    private Map<String, ShotInfo> shotInfos     = new HashMap<>();
	
	/**
	 * Only bounds gets its own copy; the shot, annotation and info collections are shared with the
	 * original, so adding a shot to the clone also adds it to the original.
	 */
	@Override
	public Object clone()
	{
		ReadingZone clonedReadingZone= null;
        try 
        {
        	clonedReadingZone = (ReadingZone) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        	e.printStackTrace();
        }

        if (bounds != null)
        {
        	clonedReadingZone.bounds = (Rect)bounds.clone();
        }
        
        return clonedReadingZone;
	}

    /**
     * Scales the shot rectangle by the zone size and offsets it by the zone origin: zone origin
     * (0.2, 0.1) and size (0.5, 0.4) with shot origin (0.5, 0.25) and size (0.2, 0.5) give origin
     * (0.45, 0.2) and size (0.1, 0.2). Returns null when the shot has no rectangle or bounds is
     * unset.
     */
    public Rect getAbsoluteShotRect(String shotId)
    {
        Rect shotRect = getShotRect(shotId);
        if (shotRect != null && bounds != null)
        {
            Rect resultRect = new Rect(shotRect);
            resultRect.origin.x = bounds.origin.x + shotRect.origin.x * bounds.size.width;
            resultRect.origin.y = bounds.origin.y + shotRect.origin.y * bounds.size.height;
            resultRect.size.width = bounds.size.width * shotRect.size.width;
            resultRect.size.height = bounds.size.height * shotRect.size.height;

            return resultRect;
        }

        return null;
    }
    	
	public String getFirstAnnotation()
	{
	    if(annotationIds.size() > 0)
	    {
	        return annotationIds.get(0);
	    }
	    return null;
	}
	public String getFirstShot()
	{
	    if(shotIds.size() > 0)
	    {
	        return shotIds.get(0);
	    }
        return null;
	}
	
	public String getLastAnnotation()
	{
        if(annotationIds.size() > 0)
        {
            return annotationIds.get(annotationIds.size() - 1);
        }
        return null;
	}
	
	public String getLastShot()
	{
        if(shotIds.size() > 0)
        {
            return shotIds.get(shotIds.size() - 1);
        }
        return null;     
	}
	
	/**
	 * indexOf uses String equality, so with duplicate ids it works from the first match; null when
	 * the id is absent or already last.
	 */
	public String getNextShot(String currentShotId)
	{
		int indexOfShot = shotIds.indexOf(currentShotId);
		if(indexOfShot >= 0)
		{
			int newIndex = indexOfShot + 1;
			if(newIndex < shotIds.size())
			{
				return shotIds.get(newIndex);
			}			
		}
		
		return null;
	}
	
	/**
	 * Returns null for an absent id and for the first shot, since there is nothing before index 0.
	 */
	public String getPreviousShot(String currentShotId)
	{
		int indexOfShot = shotIds.indexOf(currentShotId);
		if(indexOfShot > 0)
		{
			int newIndex = indexOfShot - 1;
			return shotIds.get(newIndex);		
		}
		return null;
	}
	
	public Rect getShotRect(String shotId)
	{
	    // setShotRects can store null, so this check keeps lookups from throwing.
	    if (shotRects != null)
	    {
	        return shotRects.get(shotId);
	    }
        return null;
	}

    @Override
    public String toString() {
        String theString = "ReadingZone [scene ID ("+sceneId+"); zone ("+bounds+"); type ("+type+"); shots ("+shotIds+")]";
        // String.valueOf prints "null" for a shot or annotation that has no entry in its map.
        for (String shotId : shotIds)
        {
            theString += "\n\tShot " + shotId +" - Rect (" + String.valueOf(shotRects.get(shotId)) + ")";
        }
        for (String annotationId : annotationIds)
        {
            theString += "\n\tAnnotation " + annotationId + " - Point (" + String.valueOf(annotationPoints.get(annotationId)) + ")";
        }
        return theString;
    }
    
    public Map<String, ShotInfo> getShotInfos()
    {
        return shotInfos;
    }

    ///////////////////////////////
    //  GETTERS
    ///////////////////////////////
    
	public List<String> getAnnotations() {
		return annotationIds;
	}

	public String getSceneId() {
		return sceneId;
	}

	public Map<String, Rect> getShotRects() {
		return shotRects;
	}

	public List<String> getShots()
	{
		return shotIds;
	}
	
	public ReadingZoneType getType()
	{
		return type;
	}
	
	public Rect getBounds()
	{
		return bounds;
	}

    public void setAnnotationPoints(Map<String, AnnotationPoint> annotationPoints)
    {
        this.annotationPoints = annotationPoints;
    }

    public void setShotInfos(Map<String, ShotInfo> shotInfos)
    {
        this.shotInfos = shotInfos;
    }

    ///////////////////////////////
    //  SETTERS
    ///////////////////////////////
    
	public void setAnnotations(List<String> annotationIds)
	{
		this.annotationIds = annotationIds;
	}

	public void setSceneId(String sceneId) 
	{
		this.sceneId = sceneId;
	}


	public void setShotRects(Map<String, Rect> shotRects) 
	{
		this.shotRects = shotRects;
	}
	
	/**
	 * Appends without removing duplicates; unlike the setters, it adds to the existing list rather
	 * than replacing it.
	 */
	public void addShots(List<String> shots)
	{
	    shotIds.addAll(shots);
	}

	
	public void setType(ReadingZoneType type)
	{
		this.type = type;
	}
	
	public void setBounds(Rect bounds)
	{
		this.bounds = bounds;
	}
}
