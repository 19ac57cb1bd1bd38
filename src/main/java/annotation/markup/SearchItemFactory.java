/*
 * Turns an annotation into a search result by finding its page in the document and picking a text
 * snippet for it. Only location types 0 and -1 produce an item. Any other type, or a page that
 * cannot be found, yields null.
 */
package annotation.markup;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PositionLocation;

import java.util.Arrays;

public class SearchItemFactory {

    /**
     * Create a {@link AnnotationSearchItem} for a given {@link IAnnotation}
     * @param context
     * @param document
     * @param annotation
     * @return
     */
    public static AnnotationSearchItem createSearchItem(Context context, AVEDocument document, IAnnotation annotation){

        AnnotationSearchItem searchItem = null;

        switch (annotation.getLocation().getLocationType()){
            case 0:
            case -1: {

                // Casts the normalized location to PositionLocation; its section and spread
                // numbers select the page.
                PositionLocation positionLocation = (PositionLocation) document.normalizeLocation(annotation.getLocation());
                Page page = document.getPage(context, positionLocation.getSectionNumber(), positionLocation.getSpreadNumber());

                String snippetString = null;
                String[] snippetStringArray = null;

                if (page != null) {

                    // A page's group text takes priority over its preview.
                    snippetString = page.getGroup();

                    if (null != snippetString) {
                        // getting group instead preview
                        snippetStringArray = snippetString.split(";");

                        if (!TextUtils.isEmpty(snippetString)) {

                           // Example: group "A;B;C" with page number 1 gives "B", and with page
                           // number 5 the snippet stays "A;B;C". Group "A;" splits to one entry,
                           // so an out-of-range page number gives "A".
                           if (snippetString.contains(";")) {
                               if (positionLocation.getPageNumber() < snippetStringArray.length) {
                                   snippetString = snippetStringArray[positionLocation.getPageNumber()];
                               }
                               else {
                                   if (snippetStringArray.length == 1) {
                                       snippetString = snippetStringArray[0];
                                   }
                               }
                           }

                        }
                    }
                    else {
                        // Without a group, the whole preview becomes the snippet, and only the
                        // segment list is split.
                        snippetString = page.getPreview();
                        if (snippetString != null) {
                            snippetStringArray = snippetString.split(";");
                        } else {
                            snippetStringArray = new String[0];
                        }
                    }

                    String pageNumber = SpreadHelper.getPageLabel(page, positionLocation.getPageNumber());
                    // Falls back to the numeric page number when the page has no label.
                    if (TextUtils.isEmpty(pageNumber)) {
                        pageNumber = Integer.toString(SpreadHelper.getPageNumberAt(page,
                                positionLocation.getPageNumber()));
                    }

                    // The list is empty if both group and preview are null.
                    searchItem = new AnnotationSearchItem(snippetString, pageNumber, positionLocation,
                            Arrays.asList(snippetStringArray), annotation);

                }
            }
        }
        return searchItem;
    }
}
