/*
 * Supplies an image's URI, its tiles by index and scale, and readiness.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.net.Uri;

import app.tiling.TileCache;

public interface TiledImageAdapter {

    Uri getUri();

    TileCache getTile(int index, float scale);

    boolean isReady();

}
