package com.ralvavan.dp.reader.sdk;

/**
 * Marker interface with no methods that identifies reader plugins.
 */
public interface ReaderPlugin {
}
