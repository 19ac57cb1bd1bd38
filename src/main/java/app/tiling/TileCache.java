package app.tiling;

import android.graphics.Bitmap;

/**
 * Simple cache for bitmaps. The cache is a matrix of bitmaps for each tile.
 */
public interface TileCache {
    /**
     * The cache holds bitmaps rendered at one scale, indexed by column and row.
     */
    float getScale();
    int getCacheSize();
    int getTileCount();
    boolean hasBitmap(int col, int row);
    Bitmap getBitmap(int col, int row);
    void putBitmap(int col, int row, Bitmap bitmap);
    void clear();
    void recycle();
}
