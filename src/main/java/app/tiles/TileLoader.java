/*
 * A lazily created singleton with one background LoaderThread. The thread keeps a list queue,
 * guarded by the list's lock, and a current field holding the tile being decoded. run takes the
 * head of the queue and loads it unless it is cancelled. It then reports through onLoadFinished
 * and waits on the thread object while the queue is empty. submit adds a tile while holding that
 * thread's monitor and notifies it. shutdown clears the instance and notifies the thread so its
 * loop ends.
 */
package app.tiles;

import android.util.Log;

import com.ralvavan.utils.Debug;

import java.util.ArrayList;

/**
 * Singleton that loads tiles on a background thread.
 */
public class TileLoader {
	
	/**
	 * The array size and every loop bound of 1 must stay in step.
	 */
	private  LoaderThread[] threads = new LoaderThread[1];

	private String logTag = "AFTileLoad";
	private static TileLoader instance;
	private static int nextIndex;	

	private TileLoader() {
	}
	
	/**
	 * The first call also starts the thread; after shutdown, the next call builds a new loader
	 * with a fresh thread.
	 */
	public static TileLoader getInstance() {
		if (instance == null) {
			instance = new TileLoader();
			instance.startThreads();
		}
        return instance;
    }
	
	private int nextThread()
	{
		// Modulo 1 gives 0 on every call, so every tile goes to threads[0].
		return nextIndex = (++nextIndex) % 1;
	}

	private void startThreads()
	{
		for (int ixThread = 0; ixThread < 1; ixThread++)
		{
			LoaderThread loader = new LoaderThread();
			// 4 is just below Thread.NORM_PRIORITY (5).
			loader.setPriority(4);			
			loader.start();
			threads[ixThread] = loader;
		}
	}
	
	

	/**
	 * Returns true when the tile was removed from the queue or is not found at all. Returns false
	 * only when the tile is the one being loaded.
	 */
	public boolean dequeue(Tile tile)
	{
		for (int ixThread = 0; ixThread < 1; ixThread++)
		{
			if (threads[ixThread].queue.contains(tile))
			{
				threads[ixThread].queue.remove(tile);
				return true;
			} else {
				if (threads[ixThread].current == tile) {
					return false; }
	
			}
		}
		
		return true;
	}

	public boolean isQueued(Tile tile)
	{
		boolean queued = false;
		
		for (int ixThread = 0; !queued && ixThread < 1; ixThread++)
		{
			if (threads[ixThread] == null || threads[ixThread].queue == null)
				break;
			if (threads[ixThread].queue.contains(tile) || (threads[ixThread].current != null && threads[ixThread].current == tile)) 
			{
				queued = true;
			}
		}
		
		return queued;
	}

	/**
	 * Queues the tile for loading unless it is already queued or loading.
	 * @param tile the tile to load
	 * @return true if the tile was queued
	 */
	public boolean submit(Tile tile)
	{
		// Rejects a tile that is already queued or loading, so a tile never appears in the queue
		// twice.
		boolean result = false;

		if (!isQueued(tile) && threads != null)
    	{    	
			int ixThread = nextThread();
			if (!isQueued(tile) && threads[ixThread] != null) { 
				// notify must be called while holding the thread's monitor, because run waits on
				// that same object.
				synchronized (threads[ixThread]) {
					threads[ixThread].add(tile);
		    		result = true;
		    		threads[ixThread].notify();
				}
	    	}
    	}
		
	    return result;
	}	

	
	private class LoaderThread extends Thread
    {
		ArrayList<Tile> queue = new ArrayList<Tile>();
		Tile current;
		
        public void add(Tile tile)
        {
           synchronized(queue)
           {
        	   if (tile.getPriority() >= Tile.defaultPriority) {
        		   queue.add(0, tile);
        	   } else {
        		   queue.add(tile);
        	   }
           }

        }
        
        public LoaderThread() {
        }

        @Override
        public void run() {
            // The loop ends once shutdown sets instance to null.
            while(instance != null) {
                synchronized(queue) {
                    if (!queue.isEmpty())
                    	current = queue.remove(0);
                }             
                // Cancelled tiles skip decoding but still reach onLoadFinished below, which
                // unloads them.
                if (current != null && !current.isCancelled())
                {
                    try {
                    	if (!current.load())
                    	{
                    		current.cancel();
                    	}
                    } catch (Exception e) {
						Log.e(logTag,"error while loading tile : " + e.toString());
                        e.printStackTrace();
                        current.cancel();
                    }                 
                    
                    if (Debug.LOGENABLED) {
						Log.i(logTag, " loading end. still need to load : " + queue.size());
                    }
                }
    			// current is cleared only after the callback, so until then isQueued and dequeue
    			// still treat the tile as loading.
    			if (current != null)
    			{
    				current.onLoadFinished(queue.isEmpty());
    				current = null;
    			}
                
                synchronized (this)
                {
                	// The emptiness check and the wait happen under the same monitor that submit
                	// holds while adding and notifying, so a submission cannot slip between them
                	// unnoticed.
                	if (queue.isEmpty()) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }	
            }
        }
    }
	
	public void shutdown() {
		if(instance != null) {
			instance = null;
            for(int ixThread = 0; ixThread < 1; ixThread++){
                synchronized (threads[ixThread]) {
                    threads[ixThread].notify();
                }
			}
		}
	}

}
