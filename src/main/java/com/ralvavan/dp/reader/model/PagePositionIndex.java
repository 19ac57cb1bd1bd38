/*
 * Maps a page-position location to a resolved location through a list of ScenePositions, one per
 * section, filled in order by addPage. resolveLocation looks up the section's entry, reads the
 * position stored for the spread, and builds a location string from it. Any other location type,
 * or any exception on the way, leaves the input location as the result.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.LinkedList;
import java.util.List;

public class PagePositionIndex
{
    List<ScenePositions> pages;
    
    public PagePositionIndex()
    {
        pages = new LinkedList<ScenePositions>();
    }

    /**
     * For section 2, spread 1 and page 3, where section 2 holds positions [10, 14], the result
     * carries the value "14/0/3".
     */
    public ReaderLocation resolveLocation(ReaderLocation readerLocation)
    {
        ReaderLocation resolvedLocation = readerLocation;
        try
        {
            switch (readerLocation.getLocationType())
            {
                // page position location
                case 0:
                    int sectionNumber = ((PagePositionLocation) readerLocation).getSectionNumber();
                    int spreadNumber = ((PagePositionLocation) readerLocation).getSpreadNumber();
                    int pagePosition = ((PagePositionLocation) readerLocation).getPageNumber();
                    // A section number outside 0 to size-1 makes getPage throw; the catch below
                    // absorbs it and the original location is returned.
                    ScenePositions scenePositions = getPage(sectionNumber);
                    if (scenePositions != null)
                    {
                        int pageNumber = scenePositions.getPosition(spreadNumber);
                        resolvedLocation = ReaderLocation.fromType(-1);
                        String strLocation = pageNumber + "/0/" + pagePosition;
                        resolvedLocation.setLocationValue(strLocation);
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resolvedLocation;
    }

    public void addPage(ScenePositions page)
    {
        pages.add(page);
    }
    
    public ScenePositions getPage(int pageIndex)
    {
        return pages.get(pageIndex);
    }

    public List<ScenePositions> getPages() {
        return pages;
    }  
}
