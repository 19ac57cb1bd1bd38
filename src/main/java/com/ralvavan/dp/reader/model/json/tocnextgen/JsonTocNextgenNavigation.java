package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tables of contents of a document, by name.
 */
public class JsonTocNextgenNavigation {

    private final Map<String, JsonTocNextgenData> tocs = new LinkedHashMap<>();

    public Map<String, JsonTocNextgenData> getTocs() {
        return tocs;
    }
}
