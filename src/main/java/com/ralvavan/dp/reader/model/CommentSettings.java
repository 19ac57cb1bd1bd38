package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment entries that a document declares; the menu bar offers its comment items only when
 * there are some.
 */
public class CommentSettings {

    private final List<String> entries = new ArrayList<String>();

    public List<String> getEntries() {
        return entries;
    }
}
