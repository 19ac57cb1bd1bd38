package com.ralvavan.dp.reader.engine.navigation;

/**
 * What a pager holds: the default (articles of a document) or the pages of one article or sub-layout.
 */
public enum PagerType {
    Default, PagerPages
}
