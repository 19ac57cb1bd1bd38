/*
 * Base class for a View that shows a PDF page as rendered bitmap tiles. Subclasses must supply
 * data source setup, tile enabling and clearing, rendering at a zoom for a page rect, scrolling,
 * scaling, the visible rect, pausing, task cancelling and tiling limits. The rest, such as page
 * matrix, page rect, background bitmap, password, recycle and release, are empty here, so a
 * subclass overrides only the ones it uses. getLastRenderTime returns 0 unless a subclass
 * overrides it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

public abstract class AbstractTileView extends View {

    /**
     * Told when a tile view starts loading its tiles and when they are all loaded.
     */
    public interface TileViewLoadListener {
        void onTilesLoadStarted(AbstractTileView tileView);

        void onTilesLoaded(AbstractTileView tileView);
    }

    public AbstractTileView(Context context) {
        super(context);
    }

    public abstract void setDataSource(LEPDFDescription description);

    public abstract void setTilesEnabled(boolean enabled);

    public abstract void clearTiles();

    public void setBackgroundBitmap(Bitmap bitmap) {

    }

    public abstract void refresh();

    /**
     * Subclasses draw tiles for the given zoom level that cover pageRect.
     */
    public abstract void renderTiles(float zoom, Constants.Rect pageRect);

    public abstract void setOnTilesLoadedListener(TileViewLoadListener listener);

    public abstract void scrollBy(float x, float y);

    public abstract void scaleBy(float scaleFactor, float pdfScaleFactor);

    public abstract void setVisibleRect(android.graphics.Rect visibleRect);

    public abstract void setPaused(boolean paused);

    public abstract void cancelTasks();

    public abstract void setMaxTilingZoom(float maxTilingZoom);

    public abstract void setTileBackroundColor(int tileBackgroundColor);

    /**
     * The base class keeps no render time and always reports 0.
     */
    public long getLastRenderTime() {
        return 0;
    }

    public void setPageMatrix(double a, double b, double c, double d, double tx, double ty) {

    }

    public void setPageRect(Constants.Rect r) {

    }


    public void invalidateTiles() {
    }

    public void setOnlyWhenScaled(boolean onlyWhenScaled) { }

    public void recycle(){

    }

    public void release(){

    }

    public void setDocumentPassword(String documentPassword) {

    }
}
