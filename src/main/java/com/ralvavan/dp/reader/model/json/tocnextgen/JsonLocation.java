package com.ralvavan.dp.reader.model.json.tocnextgen;

/**
 * A location of a table-of-contents entry: its type name and its value.
 */
public class JsonLocation {

    private String type;
    private String location;

    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }
}
