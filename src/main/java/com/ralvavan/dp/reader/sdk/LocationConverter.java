/*
 * Converts between SDK Location kinds and engine ReaderLocation types, using the integer codes 0
 * for page, 1 for anchor, 2 for scene, 3 for element and 4 for article. The reader id and the
 * location key are carried across in both directions. It also builds page locations from pages,
 * resolves pages, and groups locations by reader id.
 */
package com.ralvavan.dp.reader.sdk;

import android.content.Context;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.model.locations.DefaultPositionLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationConverter {

    public static ReaderLocation toReaderLocation(Location location) {
        ReaderLocation readerLocation;
        // Any kind other than 0 to 4 throws.
        switch (location.getKind()) {
            case 0:
                Location.PageLocation pageLocation = (Location.PageLocation) location;
                readerLocation = new PagePositionLocation(pageLocation.getSectionNumber(), pageLocation.getSpreadNumber(), pageLocation.getPageNumber());
                break;
            case 1:
                Location.AnchorLocation anchorLocation = (Location.AnchorLocation) location;
                readerLocation = new AnchorLocation(anchorLocation.getAnchorId());
                break;
            case 3:
                Location.ElementLocation elementLocation = (Location.ElementLocation) location;
                readerLocation = new ElementLocation(elementLocation.getElementId());
                break;
            case 2:
                Location.SceneLocation sceneLocation = (Location.SceneLocation) location;
                readerLocation = new SceneLocation(sceneLocation.getSceneId());
                break;
            case 4:
                Location.ArticleLocation articleLocation = (Location.ArticleLocation) location;
                readerLocation = new ArticleLocation(articleLocation.getArticleId());
                break;
            default:
                throw new RuntimeException("Couldn't convert location: " + location.toString());
        }
        // The reader id is set after construction, so each converted location carries the key,
        // even when the key is null.
        readerLocation.setReaderId(location.getKey());
        return readerLocation;
    }

    public static Location fromReaderLocation(ReaderLocation readerLocation) {
        Location location;
        String readerId = readerLocation.getReaderId();
        switch (readerLocation.getLocationType()) {
            // Type -1, the default position (a DefaultPositionLocation or any PositionLocation of
            // that type), becomes a page location just like type 0.
            case -1:
                PositionLocation defaultLocation = (PositionLocation) readerLocation;
                location = new Location.PageLocation(readerId, defaultLocation.getSectionNumber(), defaultLocation.getSpreadNumber(), defaultLocation.getPageNumber());
                break;
            case 0:
                // Type 0 must be a PagePositionLocation. Unlike type -1, this cast rejects any
                // other PositionLocation.
                PositionLocation pageLocation = (PagePositionLocation) readerLocation;
                location = new Location.PageLocation(readerId, pageLocation.getSectionNumber(), pageLocation.getSpreadNumber(), pageLocation.getPageNumber());
                break;
            case 1:
                AnchorLocation anchorLocation = (AnchorLocation) readerLocation;
                location = new Location.AnchorLocation(readerId, anchorLocation.getAnchorName());
                break;
            case 3:
                ElementLocation elementLocation = (ElementLocation) readerLocation;
                location = new Location.ElementLocation(readerId, elementLocation.getElementId());
                break;
            case 2:
                SceneLocation sceneLocation = (SceneLocation) readerLocation;
                location = new Location.SceneLocation(readerId, sceneLocation.getSceneId());
                break;
            case 4:
                ArticleLocation articleLocation = (ArticleLocation) readerLocation;
                location = new Location.ArticleLocation(readerId, articleLocation.getArticleNumber());
                break;
            default:
                throw new RuntimeException("Couldn't convert reader location: " + readerLocation.toString());
        }
        return location;
    }

    /**
     * Keeps input order and throws on the first location that cannot be converted.
     */
    public static List<Location> fromReaderLocations(List<ReaderLocation> readerLocations) {
        List<Location> locations = new ArrayList<>();
        for (ReaderLocation l : readerLocations) {
            locations.add(fromReaderLocation(l));
        }
        return locations;
    }

    public static Location copyLocation(Location location) {
        // Delegates to withChapter with the location's current key.
        return withChapter(location, location.getKey());
    }

    public static Location.PageLocation createLocation(String chapterName, Page page) {
        // The page's getBackgroundRatio, getPreviewHeight and getIndex fill the three position
        // arguments, in that order. AnnotationSourceImpl uses these locations as map keys, so the
        // same page must yield equal values.
        return new Location.PageLocation(chapterName, page.getBackgroundRatio(), page.getPreviewHeight(), page.getIndex());
    }

    public static Location withChapter(Location location, String chapter) {
        return location.withKey(chapter);
    }

    public static Page getPage(Location location, AVEDocument document, Context context) {
        // Only page locations resolve to a page. The location is converted back to a reader
        // location for the document lookup.
        switch (location.getKind()) {
            case 0:
                Location.PageLocation pageLocation = (Location.PageLocation) location;
                return document.getPageForLocation(context, LocationConverter.toReaderLocation(pageLocation));
            default:
                // Not supported
                return null;
        }
    }

    /**
     * Each location is converted first, so its reader id equals its key. Keys "a", null and "a"
     * with default "d" give {a: [1st, 3rd], d: [2nd]}. Order within a group is kept, but the order
     * of groups in the HashMap is unspecified.
     */
    public static Map<String, List<ReaderLocation>> groupByChapter(List<Location> locations, String defaultChapter) {
        Map<String, List<ReaderLocation>> map = new HashMap<>();
        for (Location l : locations) {
            ReaderLocation location = toReaderLocation(l);

            String key = location.getReaderId();
            if (key == null) key = defaultChapter;
            List<ReaderLocation> locationList = map.get(key);
            if (locationList == null) {
                locationList = new ArrayList<>();
                locationList.add(location);
                map.put(key, locationList);
            } else {
                locationList.add(location);
            }
        }

        return map;
    }
}
