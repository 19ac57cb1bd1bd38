/*
 * Models one reading motion as a node in a doubly linked chain of motions, holding an ordered list
 * of ReadingZones plus a style, page id and name. getAnnotations and getShotInfos gather data from
 * every zone, and the zone helpers step through the list by position. clone copies the entire
 * chain around this node, and splitTextZones returns a new zone list in which text and title zones
 * are cut into horizontal slices.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.ReadingZoneType;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.keyvalue.ShotInfo;

public class ReadingMotion implements Cloneable
{
    /**
     * Declared as ArrayList so clone can use ArrayList.clone, which copies the list but not the
     * zones inside it.
     */
    private ArrayList<ReadingZone> zones           = new ArrayList<ReadingZone>();

    private ReadingStyle           style;

    /**
     * The setters change only this node's link; callers must also set the opposite link on the
     * neighbour, as clone does, to keep the chain consistent in both directions.
     */
    private ReadingMotion          previousMotion;
    private ReadingMotion          nextMotion;
    private String                 pageId;
    private String                 name;

    /**
     * Concatenates the zones' annotation ids in zone order, keeping duplicates; returns an empty
     * list when there are no zones.
     */
    public List<String> getAnnotations()
    {
        List<String> annotationIds = new ArrayList<>();
        if (zones != null && !zones.isEmpty())
        {
            for (ReadingZone readingZone : zones)
            {
                annotationIds.addAll(readingZone.getAnnotations());
            }
        }

        return annotationIds;
    }

    /**
     * When two zones share a key, the zone later in the list wins, because putAll overwrites.
     */
    public Map<String, ShotInfo> getShotInfos()
    {
        Map<String, ShotInfo> shotInfos = new HashMap<>();
        if (zones != null && !zones.isEmpty())
        {
            for (ReadingZone readingZone : zones)
            {
                shotInfos.putAll(readingZone.getShotInfos());
            }
        }

        return shotInfos;
    }

    /**
     * Copies every motion reachable through the links, not just this one. For a chain A-B-C,
     * cloning B clones A backwards and C forwards, then points the new A and C at the new B, so
     * the result is a separate chain A'-B'-C'.
     */
    @Override
    public Object clone()
    {
        ReadingMotion clonedMotion = null;
        try
        {
            clonedMotion = (ReadingMotion) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        // Clearing the neighbour's forward link while it is cloned stops its clone from coming
        // back to this node and recursing without end; the link is put back right after, so the
        // original chain is unchanged once clone returns.
        if (previousMotion != null)
        {
            // Avoid recursivity.
            ReadingMotion nextMotion = previousMotion.nextMotion;
            previousMotion.nextMotion = null;

            clonedMotion.previousMotion = (ReadingMotion) previousMotion.clone();

            // Restore the initial state
            previousMotion.nextMotion = nextMotion;

            // Note: clonedMotion must be already cloned as the "next" for the
            // cloned clonedMotion.previousMotion
            clonedMotion.previousMotion.setNextMotion(clonedMotion);
        }

        // Same scheme mirrored: the forward neighbour's backward link is cleared during its clone
        // and then restored.
        if (nextMotion != null)
        {
            // Avoid recursivity.
            ReadingMotion previousMotion = nextMotion.previousMotion;
            nextMotion.previousMotion = null;

            clonedMotion.nextMotion = (ReadingMotion) nextMotion.clone();

            // Restore the initial state
            nextMotion.previousMotion = previousMotion;

            // Note: clonedMotion must be already cloned as the "previous" for the
            // cloned clonedMotion.nextMotion
            clonedMotion.nextMotion.setPreviousMotion(clonedMotion);
        }

        if (zones != null)
        {
            clonedMotion.zones = (ArrayList<ReadingZone>) zones.clone();
        }

        return clonedMotion;
    }

    public ReadingZone getFirstZone()
    {
        if (zones == null || zones.size() <= 0)
            return null;

        return zones.get(0);
    }

    public ReadingZone getLastZone()
    {
        if (zones == null || zones.size() <= 0)
            return null;

        return zones.get(zones.size() - 1);
    }

    /**
     * ReadingZone does not override equals, so indexOf matches the exact object; null is returned
     * for a null or unknown zone and for the last zone.
     */
    public ReadingZone getNextZone(ReadingZone currentZone)
    {
        ReadingZone returnedZone = null;

        if (currentZone != null)
        {
            int indexOfZone = zones.indexOf(currentZone);
            if (indexOfZone != -1)
            {
                int newIndex = indexOfZone + 1;
                if (newIndex < zones.size())
                {
                    returnedZone = zones.get(newIndex);
                }
            }
        }

        return returnedZone;
    }

    public ReadingZone getPreviousZone(ReadingZone currentZone)
    {
        ReadingZone returnedZone = null;

        if (currentZone != null)
        {
            int indexOfZone = zones.indexOf(currentZone);
            if (indexOfZone != -1 && indexOfZone > 0)
            {
                int newIndex = indexOfZone - 1;
                returnedZone = zones.get(newIndex);
            }
        }

        return returnedZone;
    }

    @Override
    public String toString()
    {
        // Only the neighbours' page ids are printed, so printing one motion does not walk the
        // whole chain.
        String rmNext = nextMotion == null ? "null" : nextMotion.getPageId();
        String rmPrevious = previousMotion == null ? "null" : previousMotion
                .getPageId();

        String theString = "ReadingMotion [pageId=" + pageId
                + ", nextReadingMotion=" + rmNext
                + ", previousReadingMotion=" + rmPrevious + "]\n";
        for (ReadingZone readingZone : getZones())
        {
            theString += "\n\t" + readingZone.toString();
        }

        return theString;
    }

    /**
     * Splits text and title zones into slices of at most 200 units of scaled height.
     */
    public List<ReadingZone> splitTextZones(Size pageSize, float zoomFactor)
    {
        // Bounds are treated as fractions of the page: each is scaled by page size times zoom, cut
        // into 200-unit bands from the top, and each band is divided back into fractions. With
        // page height 1000, zoom 1, bounds y 0.1 and height 0.45, the scaled zone starts at 100
        // and is 450 tall, giving bands 0-200, 200-400 and 400-450, that is y 0.1, 0.3, 0.5 with
        // heights 0.2, 0.2, 0.05. This motion's own zone list is left unchanged.
        List<ReadingZone> newReadingZones = new ArrayList<ReadingZone>();
        for (ReadingZone readingZone : zones)
        {
            if (readingZone.getType() == ReadingZoneType.ReadingZoneTypeText
                    || readingZone.getType() == ReadingZoneType.ReadingZoneTypeTitle)
            {
                Rect zone = new Rect(readingZone.getBounds());
                zone.origin.x *= (pageSize.width * zoomFactor);
                zone.origin.y *= (pageSize.height * zoomFactor);
                zone.size.width *= (pageSize.width * zoomFactor);
                zone.size.height *= (pageSize.height * zoomFactor);
                double startYZone = 0;

                // A do-while yields at least one slice, so a zone of zero height still produces
                // one zone of zero height.
                do
                {
                    double endYZone = startYZone + 200.0;

                    // Clamps the last band so it ends at the zone's bottom instead of overshooting
                    // it.
                    if (endYZone > zone.size.height)
                    {
                        endYZone = zone.size.height;
                    }

                    Rect newZone = new Rect();
                    newZone.origin.x = zone.origin.x / (pageSize.width * zoomFactor);
                    newZone.origin.y = (zone.origin.y + startYZone)
                            / (pageSize.height * zoomFactor);
                    newZone.size.width = zone.size.width / (pageSize.width * zoomFactor);
                    newZone.size.height = (endYZone - startYZone)
                            / (pageSize.height * zoomFactor);

                    // Each slice carries only the type and bounds; the scene id, shots,
                    // annotations and shot infos of the source zone are not carried over.
                    ReadingZone newReadingZone = new ReadingZone();
                    newReadingZone.setType(readingZone.getType());
                    newReadingZone.setBounds(newZone);

                    newReadingZones.add(newReadingZone);

                    startYZone = endYZone;

                } while (startYZone < zone.size.height);
            }
            else
            {
                // Other zone types are passed through as the same objects, not copies.
                newReadingZones.add(readingZone);
            }
        }

        return newReadingZones;
    }

    /**
     * @return the nextReadingMotion
     */
    public ReadingMotion getNextMotion()
    {
        return nextMotion;
    }

    /**
     * @return the pageId
     */
    public String getPageId()
    {
        return pageId;
    }

    /**
     * @return the previousReadingMotion
     */
    public ReadingMotion getPreviousMotion()
    {
        return previousMotion;
    }

    /**
     * @return the style
     */
    public ReadingStyle getStyle()
    {
        return style;
    }

    /**
     * @return the zones
     */
    public List<ReadingZone> getZones()
    {
        return zones;
    }

    public boolean hasZones()
    {
        return (zones != null && !zones.isEmpty());
    }

    /**
     * Return the name of the ReadingMotion
     *
     * @return the name, or an empty string if none is set.
     */
    public String getName()
    {
        return (name == null) ? "" : name;
    }

    /**
     * @param nextReadingMotion the nextReadingMotion to set
     */
    public void setNextMotion(ReadingMotion nextReadingMotion)
    {
        nextMotion = nextReadingMotion;
    }

    /**
     * @param pageId the pageId to set
     */
    public void setPageId(String pageId)
    {
        this.pageId = pageId;
    }

    /**
     * @param previousReadingMotion the previousReadingMotion to set
     */
    public void setPreviousMotion(ReadingMotion previousReadingMotion)
    {
        previousMotion = previousReadingMotion;
    }

    /**
     * @param style the style to set
     */
    public void setStyle(ReadingStyle style)
    {
        this.style = style;
    }

    /**
     * @param zones the zones to set
     */
    public void setZones(ArrayList<ReadingZone> zones)
    {
        this.zones = zones;
    }

    /**
     * Set the name of the ReadingMotion
     *
     * @param name the name
     */
    public void setName(String name)
    {
        this.name = name;
    }

}
