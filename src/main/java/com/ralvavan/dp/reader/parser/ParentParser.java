/*
 * Lets nested parsers reach the parser above them through getParent2.
 */
package com.ralvavan.dp.reader.parser;

public interface ParentParser {

    ParentParser getParent2();

}
