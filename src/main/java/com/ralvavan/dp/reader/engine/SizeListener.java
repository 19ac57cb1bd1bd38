/*
 * Callback that receives a new width and height.
 */
package com.ralvavan.dp.reader.engine;

public interface SizeListener {

    void onSizeChanged(int width, int height);
}
