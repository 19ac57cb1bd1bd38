package com.ralvavan.dp.reader.sdk;

/**
 * Hook that sets up a reader context for a given plugin.
 */
public interface ReaderContextInitializer {

    void initialize(AVEReaderContext readerContext, ReaderPlugin plugin);
}
