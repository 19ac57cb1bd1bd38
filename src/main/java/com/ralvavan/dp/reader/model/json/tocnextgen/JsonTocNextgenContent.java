/*
 * Holds one table-of-contents entry with snake_case fields and plain getters that return them
 * unchanged. Content nests child entries of the same type, so entries form a tree, and
 * default_location is a single location kept next to the locations list. Fields that are never set
 * stay null, and no getter turns them into an empty list.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.List;

/**
 * An entry of a table of contents, with its locations and its child entries.
 */
public class JsonTocNextgenContent {

    private String toc_id;
    private String title;
    private String subtitle;
    private String author;
    private String preview;
    private JsonLocation default_location;
    private List<JsonLocation> locations;
    private List<JsonTocNextgenContent> content;

    public String getTocId() {
        return toc_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getPreview() {
        return preview;
    }

    public JsonLocation getDefault_location() {
        return default_location;
    }

    public List<JsonLocation> getLocations() {
        return locations;
    }

    public List<JsonTocNextgenContent> getContent() {
        return content;
    }
}
