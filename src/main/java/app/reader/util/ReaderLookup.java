package app.reader.util;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.DocumentInfo;

import java.util.List;
import java.util.Map;

/**
 * Helper methods to look up reader information and locations.
 *
 */
public class ReaderLookup {



    /**
     * Looks through the readers to find a reader with a given type
     *
     * @param readers the readers to look through
     * @param readerType the type of reader to look for
     * @return DocumentInfo the reader of the specified type. Null if readerType is not within the list
     */
    public static DocumentInfo findReaderByType(List<DocumentInfo> readers, Constants.ReaderType readerType) {
        if (readers != null) {
            for (DocumentInfo reader : readers) {
                // Readers are matched by title. The first match in list order wins.
                if (reader.getTitle() != null && Constants.ReaderType.hasName(reader.getTitle(), readerType)) {
                    return reader;
                }
            }
        }

        return null;
    }

    /**
     * Looks through the readers to find a reader with a given id
     *
     * @param readers the readers to look through
     * @param readerId the id of reader to look for
     * @return DocumentInfo the reader with the given id null if readerId is not within the list
     */
    public static DocumentInfo findReaderById(List<DocumentInfo> readers, String readerId) {
        if (readers != null) {
            for (DocumentInfo reader : readers) {
                // The reader id is read from getAuthor, not from the title.
                if (reader.getAuthor() != null && reader.getAuthor().equals(readerId)) {
                    return reader;
                }
            }
        }

        return null;
    }

    /**
     * Finds the parent location of a location. Will only find a location if it is a child of the given reader.
     *
     * @param readerInput the reader whose first location links are searched
     * @param readerLocation the location to find the parent of
     * @return ReaderLocation the parent location. Null if reader input is null or the location is not a child of a reader's location
     */
    public static ReaderLocation findParentLocation(DocumentInfo readerInput, ReaderLocation readerLocation) {
        if (readerInput != null) {
            // Uses only the first key of the location links, and that map's iteration order
            // decides which key that is. Empty links throw NoSuchElementException.
            Map<ReaderLocation, List<ReaderLocation>> readerLocationListMap = (Map) readerInput.getLocationLinks().get(readerInput.getLocationLinks().keySet().iterator().next());
            if (readerLocationListMap != null) {
                for(Map.Entry<ReaderLocation, List<ReaderLocation>> entry : readerLocationListMap.entrySet()) {
                    // Check if the location belongs to that reader document
                    if(entry.getValue().contains(readerLocation)){
                        return entry.getKey();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Finds the default reader. Picks the first reader which is not locked, otherwise returns the first reader of the list.
     *
     * @param readers the list of readers from the publication configuration
     * @return DocumentInfo the default reader
     */
    public static DocumentInfo findDefaultReader(List<DocumentInfo> readers) {
        DocumentInfo readerInput = null;
        if (readers != null) {
            for (DocumentInfo reader : readers) {
                // The first unlocked reader in list order is the default.
                if(!reader.isLocked()) {
                    readerInput = reader;
                    break;
                }

            }
        }

        // fallback to the first reader
        if (readerInput == null && readers != null && readers.size() > 0) {
            readerInput = readers.get(0);
        }
        return readerInput;
    }

    /**
     * Finds the next location for a given location and a specified reader
     *
     * @param readers the list of all readers
     * @param currentReader the current reader with the current location
     * @param currentLocation the location for which to look for the next location
     * @param readerType the type of the reader to find the next location
     * @return ReaderLocation the location of the reader with the given reader type. Location would be null if the location is not found in the reader locations list.
     */
    public static ReaderLocation findNextLocation(List<DocumentInfo> readers, DocumentInfo currentReader, ReaderLocation currentLocation, Constants.ReaderType readerType) {
        DocumentInfo reader = findReaderByType(readers, readerType);
        if (reader != null) {
            if (currentReader != null) {
                // Links are looked up by the target reader's author value, the same key
                // findReaderById matches.
                Map<ReaderLocation, List<ReaderLocation>> locationsMap = currentReader.getLocationLinksFor(reader.getAuthor());
                if (locationsMap != null) {
                    List<ReaderLocation> locations = locationsMap.get(currentLocation);
                    if (locations != null && !locations.isEmpty()) {
                        // Only the first linked location is returned when there are several.
                        return locations.get(0);
                    }
                }
            }
        }
        return  null;
    }

    /**
     * Checks if a list contains the reflow readers or not
     *
     * @param readers the list to check
     * @return boolean true if it has a reflow reader false if it has not
     */
    public static boolean hasReflowReader(List<DocumentInfo> readers) {
        return readers != null && !readers.isEmpty() && findReaderByType(readers, Constants.ReaderType.ReaderTypeReflowNextgen) != null;
    }
}
