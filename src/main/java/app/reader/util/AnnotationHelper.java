/*
 * Derives a page title from the document's root items and toggles a bookmark on the visible page.
 * getCurrentPageTitle picks the edge visible location by reading direction and getTitleForLocation
 * matches the item ids at that location against the root items. addAnnotationsWithTitle uses that
 * title when it adds a bookmark, but when several locations are visible and any of them already
 * carry bookmarks, it only deletes those bookmarks.
 */
package app.reader.util;

import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.LocationNavigator;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.ReaderDocumentService;

import app.annotations2.PageInfoJson;

import java.util.List;

/*
 * Helper Method for Annotations
 */
public class AnnotationHelper {

    /**
     * Root items are scanned in list order against every id at the location; the first root item
     * with a matching id and a non-empty title wins. A null id list, no match or only empty titles
     * all give "No Title".
     */
    public static String getTitleForLocation(AVEReaderContext readerContext, ReaderView dataAccessObject, Location location) {
        ReaderDocumentService serviceN = (ReaderDocumentService) readerContext.getService(3);
        List<ReaderDocumentService.DocumentItem> serviceNItemList = serviceN.getRootItems();
        List<String> idList = serviceN.getItemIdsAt(location);
        String title = null;

        if(idList != null){
            for(int i = 0; i<serviceNItemList.size(); i++){
                for(int j = 0; j<idList.size(); j++){
                    // The isEmpty test stops later matches from overwriting a found title, while
                    // an empty title lets the search continue.
                    if(i < serviceNItemList.size() && TextUtils.isEmpty(title)){
                        ReaderDocumentService.DocumentItem serviceNDocument = serviceNItemList.get(i);
                        if(serviceNDocument.getId().equals(idList.get(j))){
                            title = serviceNDocument.getTitle();
                        }
                    }
                }
            }
        }

        if(TextUtils.isEmpty(title)){
            title = "No Title";
        }

        return title;
    }

    public static String getCurrentPageTitle(AVEReaderContext readerContext, ReaderView dataAccessObject) {
        LocationNavigator navigator = (LocationNavigator) readerContext.getService(0);
        List<Location> visibleLocations = navigator.getVisibleLocations();
        // visibleLocations must be non-empty; right-to-left documents use the last visible
        // location, others the first.
        return getTitleForLocation(readerContext, dataAccessObject, dataAccessObject.getAveDocument().isRightToLeft() ? visibleLocations.get(visibleLocations.size() - 1) : visibleLocations.get(0));
    }

    public static void addAnnotationsWithTitle(AnnotationManager annotationManager, List<ReaderLocation> readerLocationList, AVEReaderContext readerContext, ReaderView dataAccessObject) {
        // With several visible locations, bookmarks found on any of them are looked up together.
        if (readerLocationList.size() > 1) {
            List<IAnnotation> markerAnnotations = annotationManager.getBookmarks(readerLocationList.toArray(new ReaderLocation[readerLocationList.size()]));
            int markerAnnotationsSize = markerAnnotations.size();
            // Both branches delete every bookmark found, so with two visible locations and one
            // bookmark, that bookmark is removed and none is added.
            if (markerAnnotationsSize == 1) {
                annotationManager.deleteAnnotation(markerAnnotations.get(0));
            } else if (markerAnnotationsSize > 1) {
                for (int i = 0; i < markerAnnotationsSize; i++) {
                    annotationManager.deleteAnnotation(markerAnnotations.get(i));
                }
            } else {
                // Only when no bookmark exists is one added, on the last location for
                // right-to-left documents and the first otherwise; with two locations in a
                // right-to-left document that is index 1.
                ReaderLocation readerLocation = dataAccessObject.getAveDocument().isRightToLeft() ? readerLocationList.get(readerLocationList.size()-1) : readerLocationList.get(0);
                if (readerLocation != null) {
                    annotationManager.toggleBookmark(readerLocation, AnnotationHelper.getCurrentPageTitle(readerContext, dataAccessObject), PageInfoJson.buildPageInfo(dataAccessObject));
                }
            }
        } else {
            // The single-location path skips the bookmark lookup and hands the choice to
            // toggleBookmark; the list must hold at least one entry or get throws.
            ReaderLocation readerLocation = dataAccessObject.getAveDocument().isRightToLeft() ? readerLocationList.get(readerLocationList.size()-1) : readerLocationList.get(0);
            if (readerLocation != null) {
                annotationManager.toggleBookmark(readerLocation, AnnotationHelper.getCurrentPageTitle(readerContext, dataAccessObject), PageInfoJson.buildPageInfo(dataAccessObject));
            }
        }
    }

}
