/*
 * One image tile: a file path, a zoom level, a decoded bitmap and flags shared between the owning
 * TileView and the TileLoader thread. When a tile is not ready, draw submits it to the loader. The
 * loader thread calls load to decode the file, then onLoadFinished. That call either marks the
 * tile ready and asks the view to redraw, or unloads the tile if it was cancelled in the meantime.
 * A tile counts as ready only when the flag is set and its bitmap exists and is not recycled.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class Tile {
	
	protected Bitmap bitmap;	
	/**
	 * TileView passes its integer zoom level here, and refreshTiles compares getScale against
	 * levels.
	 */
	protected float scale = 1.0f;
	protected String path = null;
	
	protected boolean ready = false;
	protected boolean cancelled;
	protected boolean visible;	
	/**
	 * Tiles at or above defaultPriority go to the front of the loader queue, so with the default
	 * value the newest submission loads first.
	 */
	protected int priority = defaultPriority;	
	protected Rect bounds = new Rect();
	protected Rect clipBounds = new Rect();
	
	private TileView view;

    public Tile(TileView view, String path, float scale)
    {
    	init(view, path, scale);
    }

    /**
     * Resets visibility only; cancelled, ready and the bitmap keep their values.
     */
    public void init(TileView view, String path, float scale)
    {
    	this.path = path;
    	this.view = view;    	
    	this.scale = scale;
    	visible = false;   	
    }
    
    public float getScale()
    {
    	return this.scale;
    }

    public int getPriority()
    {
        return priority;
    }
    
    /**
     * Returns false only when dequeue reports that the loader is decoding this tile right now.
     * unload relies on this to avoid recycling a bitmap in the middle of a decode.
     */
    public boolean cancel()
    {
    	cancelled = true;
    	if (TileLoader.getInstance().isQueued(this))
    	{
    		ready = false;    		
    		return TileLoader.getInstance().dequeue(this);
    	}
    	
    	return true;
    }
    
    public boolean isCancelled()
    {
    	return cancelled;
    }
    
    public boolean isVisible()
    {
    	return visible;
    }
    
  
    /**
     * Runs on the loader thread, which is why the view is redrawn with postInvalidate.
     */
    public void onLoadFinished(boolean isQueueEmpty) {
    	if (this.isCancelled()) {
    		this.unload();
    	} else {
    		this.setReady(true);
    		if (this.view != null) {
    			this.view.onTileReady(this);
    			this.view.postInvalidate();
    		}
    	}
    }
    
    /**
     * A tile that is not ready draws nothing and is submitted when enqueueIfNotReady is set; a
     * ready bitmap is scaled into r. Drawing errors are logged, not thrown.
     */
    public boolean draw(Canvas canvas, Rect r, boolean enqueueIfNotReady, Paint p)
    {
    	if (!isReady())
    	{
            if (enqueueIfNotReady)
            	enqueue();
    	}
    	else
    		if (isReady())
    		{
    			try
    			{
    				canvas.drawBitmap(bitmap, null, r, p);
    			}
    			catch (Exception e)
    			{
    				Log.e("TileView", "drawBitmap error  : " + e.toString());
    				e.printStackTrace();
    			}
    			return false;
    		}
    	return false;
    }
    
    public void setReady(boolean val)
    {
    	ready = val;
    }
    
    public boolean isReady()
    {
    	if (ready)
    	{
    		if (bitmap != null && !bitmap.isRecycled())
        	{
    			return true;
        	}
    	}
    	return false;
    }
    
    /**
     * Visibility and cancellation are kept opposite. Hiding a tile makes the loader skip it and
     * onLoadFinished unload it; showing it again lets enqueue succeed.
     */
    public void setVisible(boolean yes)
    {
    	
    	if (yes)
    	{
    		cancelled = false;
    	}
    	else
    	{
    		cancelled = true;
    	}
    	
    	visible = yes;
    }
    
    public void setBounds(Rect bounds)
    {
    	this.bounds.set(bounds);
    	clipBounds.set(bounds);
    }


    /**
     * Returns false when decoding yields no bitmap, for example when the file is missing. Any
     * Throwable, including running out of memory, cancels the tile and is rethrown as an
     * Exception.
     */
    public boolean load() throws Exception {
        boolean result = true;
        try
        {
        	bitmap = BitmapFactory.decodeFile(path);	    
        	if (bitmap == null || bitmap.isRecycled())
        	{
        		result = false;
        	}
        }
        catch (Throwable t)
        {
        	Log.e("imgTiles", t.toString());
        	this.cancel();
        	throw new Exception("bitmap exception : Couldn't render tile ");
        }
        return result;
    }
    
    /**
     * ready is cleared only when submit accepts the tile; submit refuses a tile that is already
     * queued or loading.
     */
    public boolean enqueue()
    {
    	if (cancelled)
    		return false;
    	boolean result = TileLoader.getInstance().submit(this);
    		if (result)
    			ready = false ;
    	return result;
    }
    
    public void unload()
    {
    	ready = false;
    	
    	if (cancel()) {
    		if (bitmap != null && !bitmap.isRecycled())
    			bitmap.recycle();
    	}
    }
    
    public static int defaultPriority = 1;


}
