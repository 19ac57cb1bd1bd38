/*
 * A pan-and-zoom view that draws a preview bitmap and overlays tiles read from files next to the
 * source image. A tile at level n covers tileSize·2^n image pixels. The highest level on disk is
 * found once by probing files. Each onDraw derives the level from the current scale and lays out a
 * grid of tiles over the image. Tiles are created on demand and kept in a table keyed by file
 * path; visible tiles are drawn or enqueued and the others are hidden. Starting a pinch cancels
 * pending loads. 500 ms after the pinch ends, and on finger up, tiles from levels other than the
 * current and previous one are hidden and unloaded.
 */
package app.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.ScaleGestureDetector;

import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.widgets.PanZoomImageView;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.io.IOUtils;

public class TileView extends PanZoomImageView {

    int preloadLevels;
    
    private Bitmap previewBitmap;
    private RectF imageRect;

    float baseScale;
    Rect tileBounds;

    private Handler handler;
    private Rect scratchRect;
    private Rect visibleRect;

    private Paint paint;

    private int tileSize = 512;
    private int zoomLevel = 0;
    private int previousZoomLevel = 0;
    
    /**
     * -1 means not yet probed; the first onDraw computes it.
     */
    private int maxZoomLevel = -1;

    /**
     * Keyed by tile file path, so each file has at most one Tile.
     */
    private Hashtable<String, Tile> tiles; 

    Runnable refreshTask = new Runnable() {
       public void run() {
          refreshTiles();
       }
    };
    
    private String imgFormat = "jpg";

    private void refreshTiles() {
    	Enumeration<String> enumeration = tiles.keys();
 	    while(enumeration.hasMoreElements())
 	    {
 	    	String strKey = enumeration.nextElement();
 	    	Tile tile = tiles.get(strKey);
 	    	
 	    	// Keeps tiles of the previous level while the new level loads, so the old tiles cover
 	    	// the screen in the meantime.
 	    	if (tile.getScale() != zoomLevel && tile.getScale() != previousZoomLevel)
 	    	{
 	    		tile.setVisible(false);
 	    	}
 	    	
			// Also unloads tiles that onDraw hid for being off screen.
			if (!tile.isVisible()) {
				tile.unload();
			}
 	    } 	    
    }
    
    /**
     * Probes tile (0,0) at levels 0, 1, 2, and so on until a file is missing. If levels 0 to 3
     * exist, the loop stops at 4 and returns 3; with no level-0 file it returns -1.
     */
    private int getMaxScaleFactor() {
    	String path = tilePath(0, 0, 0);
    	int scaleFactor = 0;
    	while (new File(path).exists()) {
    		scaleFactor++;
    		path = tilePath(scaleFactor, 0, 0);
    	}
    	return scaleFactor - 1;
    }

    /**
     * Only tiles that are not ready are cancelled; loaded bitmaps stay for drawing.
     */
    private void cancelLoads() {
    	Enumeration<String> enumeration = tiles.keys();

 	    while(enumeration.hasMoreElements()) {
 	    	String strKey = enumeration.nextElement();
 	    	Tile tile = tiles.get(strKey);
 	    	
			if (!tile.isReady()) {
				tile.cancel();
			}
 	    }
    }

    String sourcePath;
    String directory;
    String baseName;

    /**
     * The first call derives and caches directory and baseName. A file path gives its parent
     * directory and its name without the extension; a directory gives itself and its last segment.
     * The column comes before the row in the name. For "/data/book/p3.png", level 2, row 1, col 0
     * gives "/data/book/p3_2_0_1.jpg". Returns null if sourcePath is null.
     */
    private String tilePath(int zoomLevel, int tileRow, int tileCol) {
    	String path = null;
		if (baseName != null) {
			String strName = baseName + "_" + zoomLevel + "_" + tileCol + "_" + tileRow;
			path = directory + "/" + strName + "." + imgFormat;
		} else if (sourcePath != null) {
			if (!new File(sourcePath).isDirectory()) {
				directory = sourcePath.substring(0, sourcePath.lastIndexOf("/"));
			} else {
				directory = sourcePath;
			}						
			baseName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
			int dot = baseName.lastIndexOf(".");
			baseName = (dot >= 0) ? baseName.substring(0, dot) : baseName;
			
			String strName = baseName + "_" + zoomLevel + "_" + tileCol + "_" + tileRow;
			path = directory + "/" + strName + "." + imgFormat;		
		}
		
		return path;
    }

    private Tile getTile(float scale, int row, int col) {
    	// Tiles are used only when the level is within the probed maximum and the preview is
    	// missing or narrower than the view width times _scale; otherwise the preview alone is
    	// drawn.
    	if (zoomLevel <= maxZoomLevel && (previewBitmap == null || previewBitmap.getWidth() < getWidth() * _scale)) {
    		String path = tilePath(zoomLevel, row, col);
    		if (path == null) {
    			return null;
    		} else {
    			Tile tile = tiles.get(path);
    			if (tile == null) {
    				tile = new Tile(this, path, zoomLevel);
    				tiles.put(path, tile);
    			}
    			return tile;
    		}
    	}
    	return null;
    }

    public TileView(Context context, String imgURI) {
	    super(context);	    
	    
	    sourcePath = imgURI;
	        
	    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    initPaint();	    
	    visibleRect = new Rect(0,0,0,0);
	    tiles = new Hashtable<String, Tile>();    
	    tileBounds = new Rect();
	    scratchRect = new Rect();
	    
	    preloadLevels = 4;
	    baseScale = 1;
	    
	    handler = SafeHandler.getInstance().createHandler();
    }
    
    @Override
    protected void finalize() throws Throwable {
    	release();
    	super.finalize();
    }
    
    @Override
    public float getMaxScale() {
		// Computed once while the value is -2: image width over fitted width, at least 1. For a
		// 4000-pixel image fitted at 1000, the result is 4.
		if (_maxScale == -2.0f) {
			_maxScale = 1.0f * _imgWidth / _fitImgWidth;
			_maxScale = (_maxScale > 1) ? _maxScale : 1;
		}
		return _maxScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

    	if (maxZoomLevel == -1) {
    		maxZoomLevel = getMaxScaleFactor();
    	}
    	
    	if (imageRect == null) {
    		imageRect = new RectF(0, 0, _imgWidth, _imgHeight);
    	}

    	canvas.setMatrix(_finalMatrix);

    	if (previewBitmap != null && !previewBitmap.isRecycled()) {
    		canvas.drawBitmap(previewBitmap, null, imageRect, paint);
    	}
    	// The displayed width as a fraction of the image width. For a 4000-pixel image fitted at
    	// 1000 with _scale 1, this is 0.25. That gives level log2(4) = 2, 2048-pixel tiles and
    	// ceil(4000/2048) = 2 columns. At _scale 2 the level is 1.
    	float scale = _fitImgWidth * _scale * (1.0f / _imgWidth);

    	int previousZL = zoomLevel;
    	zoomLevel = (int) log2(1.0 / scale);
	    	
    	// previousZoomLevel changes only when the level changes, which lets refreshTiles keep both
    	// sets of tiles.
    	if (zoomLevel != previousZL) {
    	    previousZoomLevel = previousZL;
    	}

    	// Number of pixels per tile at the current scaling factor
    	int tileScaleSize = (int) (tileSize * Math.pow(2, zoomLevel));

    	// Number of columns and rows in the tileset
    	int nbCol = (int) Math.ceil(_imgWidth * 1f / tileScaleSize);
    	int nbRow = (int) Math.ceil(_imgHeight * 1f / tileScaleSize);
	    		
    	RectF r = getVisibleRect();

    	// Visible area in integer image coordinates
    	visibleRect.set((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);

    	for (int row=0; row < nbRow; row++)
    	{
    		for (int col=0; col < nbCol; col++)
    		{
    			int left = (int) (col * tileScaleSize + .5f);
    			int top = (int) (row * tileScaleSize + .5f);
    			// Tiles on the last row or column are clipped to the image edge.
    			int right = Math.min(left + tileScaleSize, _imgWidth);
    			int bottom = Math.min(top + tileScaleSize, _imgHeight);
	
    			tileBounds.set(left, top, right, bottom);
	    						
    			Tile tile = getTile(scale, row, col);	    				        		

    			if (Rect.intersects(visibleRect, tileBounds) && tile != null) {			
    				tile.setBounds(tileBounds);
    				tile.setVisible(true);
				    					
    				if (tile.draw(canvas, tileBounds, true, paint))
    					this.invalidate();
    			} else if (tile != null) {
    				// Hiding a tile also cancels it, so its queued load is dropped.
    				tile.setVisible(false); 
    			}
    		}
    	}

    	// Resets the matrix so the scroll bars are drawn in view coordinates.
    	canvas.setMatrix(new Matrix());

	    drawScrollBars(canvas);
    } 
    
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
    	if (super.onScaleBegin(detector)) {
    	    // Drops a pending refresh so it cannot unload tiles during the new gesture.
    	    handler.removeCallbacks(refreshTask);
    	    cancelLoads();
    	    return true;
    	}
    	return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
	super.onScaleEnd(detector);
	handler.postDelayed(refreshTask, 500);
    }
    
    @Override
    public void reset() {
    	release();
    	super.reset();
    }

    public void setImgFormat(String imgFormat) {
    	this.imgFormat = imgFormat;
    }

    public void setTileSize(int size) {
		tileSize = size;
    }

    public void initPaint() {
		paint.setFilterBitmap(true);
		paint.setDither(true);
    }

    /**
     * The stream is closed even if decoding throws; a failed decode leaves previewBitmap null,
     * which onDraw skips.
     */
    public void setPreviewPath(String imagePath) {
    	InputStream is = null;
    	try {
    		is = InputStreamFactory.getInstance().createInputStream(imagePath);
    		previewBitmap = BitmapFactory.decodeStream(is);
    	} finally {
    		IOUtils.closeQuietly(is);
    	}
    }
    
    /**
     * Called on the loader thread through Tile.onLoadFinished, so an override runs off the UI
     * thread.
     */
    public void onTileReady(Tile tile) {
		// Nothing to do in the default case
    }
    
    /**
     * The preview is recycled but the field is kept; onDraw skips a recycled preview.
     */
    public void release() {
    	cancelLoads();
    	clearTiles();
    	if (previewBitmap != null) {
    		previewBitmap.recycle();
    	}
    }
    
    public void setSize(int width, int height) {
    	applySize(width, height);
    }
    
    private static double log2(double n) {
    	return Math.log(n) / Math.log(2);
    } 

    
    @Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}
    
    /**
     * Empties the table, so the next onDraw creates fresh tiles.
     */
    private void clearTiles()
    {
    	Enumeration<String> enumeration = tiles.keys();
    	
	    while(enumeration.hasMoreElements())
	    {
	    	String strKey = enumeration.nextElement();
	    	
	    	Tile tile = tiles.get(strKey);
	    	
	    	tile.setVisible(false);
	    	tile.unload();
	    }

	    tiles.clear();	    
    }

	@Override
	protected boolean onUp() {
		refreshTiles();
		return false;
	}

}
