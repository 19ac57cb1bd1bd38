package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Constants.ReaderType;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import app.reader.util.ReaderLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation for {@link ReaderLocationService}.
 */
public final class DefaultLocationService implements ReaderLocationService {

    protected ReaderActivity activity;
    protected List<ReaderObserver> listeners = new ArrayList<ReaderObserver>();
    protected ReaderView readerEngine;
    protected LocationNavigator navigator;

    DefaultLocationService(ReaderActivity activity) {
        this.activity = activity;
        this.readerEngine = activity.getReaderView();
        navigator = (LocationNavigator) activity.getNavigator(0);
    }


    /**
     * @param locations  the locations to find the linked entries for
     * @param documentId Document id to search the locations for
     * @return Map of locations to their matching entries in the target document
     */
    private Map<Location, List<Location>> findRelatedLocations(List<Location> locations, String documentId) {

        Map<Location, List<Location>> result = new HashMap<>();

        // Locations without a chapter are grouped under the current document's id, or null when
        // there is no current description.
        Map<String, List<ReaderLocation>> groupedByChapter = LocationConverter.groupByChapter(locations, activity.getCurrentDescription() != null ? activity.getCurrentDescription().getAuthor() : null);

        for (Map.Entry<String, List<ReaderLocation>> entry : groupedByChapter.entrySet()) {

            // The chapter key is used as a document id; a key with no matching description gives
            // null and is skipped.
            DocumentInfo current = ReaderLookup.findReaderById(activity.getDescriptions(), entry.getKey());
            if (current == null) {
                continue;
            }
            Map<ReaderLocation, List<ReaderLocation>> map = current.getLocationLinksFor(documentId);
            for (Map.Entry<ReaderLocation, List<ReaderLocation>> mapEntry : map.entrySet()) {
                // Only links whose source location is among the requested ones are kept; other
                // links of the same chapter are dropped.
                if (entry.getValue().contains(mapEntry.getKey())) {
                    result.put(LocationConverter.fromReaderLocation(mapEntry.getKey()), LocationConverter.fromReaderLocations(mapEntry.getValue()));
                }
            }
        }
        return result;
    }

    // ----------------------------------
    // Overriden
    // ----------------------------------

    @Override
    public Map<String, ReaderDocumentInfo> getDocumentInfos(int[] documentTypes) {

        // Lookup all document types for the given input type code
        List<String> typeNames = new ArrayList<String>();
        for (int type : documentTypes) {
            List<ReaderType> typesForCode = ReaderTypeUtils.getTypesForCode(type);
            for (ReaderType rType : typesForCode) {
                // Unknown codes add nothing, so an array of only unknown codes returns an empty
                // map.
                typeNames.addAll(Arrays.asList(rType.getNames()));
            }
        }

        Map<String, ReaderDocumentInfo> result = new HashMap<String, ReaderLocationService.ReaderDocumentInfo>();
        for (DocumentInfo di : activity.getDescriptions()) {
            if (typeNames.contains(di.getTitle())) {
                // Keyed by the author field, so two descriptions with the same author keep only
                // the last one.
                result.put(di.getAuthor(), ReaderTypeUtils.createDocumentInfo(di));
            }
        }

        return result;
    }

    @Override
    public List<Location> getRelatedLocations(String documentId, Location location) {

        // Location without a document id: attach the requested one
        if (location.getKey() == null) {
            List<Location> result = new ArrayList<>();
            Location nLoc = LocationConverter.withChapter(location, documentId);
            result.add(nLoc);
            return result;

        } else {

            // No need to search in the same document
            if (documentId == null || location.getKey().equals(documentId)) {
                List<Location> result = new ArrayList<>();
                Location nLoc = LocationConverter.copyLocation(location);
                result.add(nLoc);

                return result;

            } else {
                List<Location> locations = new ArrayList<Location>();
                locations.add(location);
                Map<Location, List<Location>> relatedLocations = findRelatedLocations(locations, documentId);
                // Returns null when no link exists for this location.
                return relatedLocations.get(location);

            }
        }
    }

    @Override
    public void release() {

        listeners.clear();

    }

    @Override
    public void removeListener(ReaderObserver observer) {

        listeners.remove(observer);

    }

    @Override
    public void addListener(ReaderObserver observer) {

        listeners.add(observer);

    }

    @Override
    public ReaderDocumentInfo getCurrentDocumentInfo() {

        return ReaderTypeUtils.createDocumentInfo(this.activity.getCurrentDescription());
    }

    /**
     * Default implementation of {@link ReaderDocumentInfo}.
     */
    public static class DefaultDocumentInfo implements ReaderDocumentInfo {

        private String documentId;
        private int orientation;
        private int type;

        @Override
        public String getDocumentId() {
            return this.documentId;
        }

        /**
         * Set the id of the document
         *
         * @param documentId the document id
         */
        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        /**
         * Set the orientation of the document
         *
         * @param orientation the orientation
         */
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        /**
         * Set the type of the document
         *
         * @param type the type of the document
         */
        public void setType(int type) {
            this.type = type;
        }
    }

}
