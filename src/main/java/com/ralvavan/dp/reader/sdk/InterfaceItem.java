package com.ralvavan.dp.reader.sdk;

/**
 * An item that can be added to the reader's user interface through
 * {@link UserInterfaceService#addItem(InterfaceItem)}. No caller uses any member of it.
 */
public interface InterfaceItem {
}
