/*
 * Holds a list of JsonTocNextgenContent entries and a reader type string behind plain accessors.
 * The list is stored and returned as given, so the caller and this object share it, and both
 * values stay null until set.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.List;

public class JsonTocNextgenData {

    private List<JsonTocNextgenContent> content;
    private String reader_type;

    public List<JsonTocNextgenContent> getContent() {
        return content;
    }

    public String getReader_type() {
        return reader_type;
    }

    public void setContent(List<JsonTocNextgenContent> content) {
        this.content = content;
    }

    public void setReader_type(String reader_type) {
        this.reader_type = reader_type;
    }
}
