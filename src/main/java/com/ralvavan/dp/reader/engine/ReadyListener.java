/*
 * Single no-argument callback that signals something is ready.
 */
package com.ralvavan.dp.reader.engine;

public interface ReadyListener {

    void onReady();
}
