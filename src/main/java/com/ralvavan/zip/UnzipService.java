/*
 * Background service that extracts queued archives one at a time on a single worker thread.
 * onStartCommand copies each request's extras, tagged with its start id, into a synchronized list
 * and starts the worker if it has not run yet. The worker drains the list, runs unzip2 for each
 * request and reports the outcome to the static listener list. It then calls stopSelfResult with
 * that request's start id. hasPendingRequests swaps in a fresh thread whenever it stops the loop.
 * Once the cancelled flag is set, the worker stops taking requests and reports the rest as
 * cancelled.
 */
package com.ralvavan.zip;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unzip.UnzipTask;

public class UnzipService extends Service
{

    /**
     * LocalBinder exposes no methods; onBind returns this instance.
     */
    private final IBinder binder = new LocalBinder();
    private static final String TAG = "UnzipService";
    /**
     * Gates the Log.i trace calls.
     */
    private static boolean debug = true;

    /**
     * Set in onCreate and cleared when a stopSelfResult call succeeds.
     */
    private static UnzipService instance;
    /**
     * Static, so shared beyond one service instance. It is read from the worker thread and cleared
     * in onDestroy and on a successful stop.
     */
    private static List<UnzipListener> listeners = new ArrayList<UnzipService.UnzipListener>();
    /**
     * When true, the worker takes no further requests and reports outcomes as "CANCELLED".
     */
    private static boolean cancelled = false;

    private static boolean running = false;
    private int taskCount = 0;
    /**
     * Reset to -1 after each request that does not stop the service.
     */
    private float progress = -1;

    private UnzipThread worker;
    private List<Bundle> pendingRequests;

    @Override
    public void onCreate()
    {

        // Shared with the worker thread: compound steps on it hold its lock.
        pendingRequests = Collections.synchronizedList(new ArrayList<Bundle>());

        worker = new UnzipThread();
        // Runs just below normal priority.
        worker.setPriority(Thread.NORM_PRIORITY - 1);

        cancelled = false;
        instance = this;
        if (debug)
        {
            Log.i(TAG, " service created");
        }
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // Set on every start; cleared only when a stop request succeeds.
        running = true;

        Bundle bundle = null;
        if (intent != null && intent.getExtras() != null)
        {
            bundle = intent.getExtras();
        }
        String destination = null;
        if (bundle != null)
        {
            destination = bundle.getString("toUnzipPath");
        }
        // An intent without "toUnzipPath", or a null intent after a sticky restart, queues
        // nothing.
        if (destination != null)
        {
            // Added before getExtras is read again, so the queued bundle carries the id that
            // stopSelfResult later needs.
            intent.putExtra("startID", startId);
            synchronized (pendingRequests)
            {
                pendingRequests.add(intent.getExtras());
                // A thread can be started only once, so later requests just join the queue that the
                // running thread drains; a worker that finds it empty leaves a new thread to start.
                if (worker.getState() == Thread.State.NEW)
                {
                    if (debug)
                    {
                        Log.i(TAG, " service stating new Thread");
                    }
                    worker.start();
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        listeners.clear();
        super.onDestroy();
    }

    private class UnzipThread extends Thread
    {

        @Override
        public void run()
        {
            super.run();

            while (hasPendingRequests())
            {
                // Oldest request first; only this thread removes from the list.
                Bundle request = pendingRequests.remove(0);
                String archive = request.getString("toUnzipPath");
                String targetFolder = request.getString("targetPath");
                // result[0] holds the error, result[1] the output path
                String[] result = new String[2];
                // Preset so a failed request still reports the target folder. For example, an I/O
                // error gives onComplete(targetFolder, "I/O Error.").
                if (targetFolder != null)
                {
                    result[1] = targetFolder;
                }
                try
                {
                    String unzipResult = unzip2(archive, targetFolder, false);
                    // Only these two strings mean failure; any other return is the output path.
                    if (!unzipResult.contentEquals("CANCELLED") && !unzipResult.contentEquals("Close Stream Error."))
                    {
                        result[1] = unzipResult;
                    }
                    else
                    {
                        result[0] = unzipResult;
                    }
                }
                catch (FileNotFoundException e)
                {
                    result[0] = "File Not Found Error.";
                    Logger.getInstance().log(LoggerInterface.Priority.INFO, TAG, result[0], e);
                }
                catch (IOException e)
                {
                    Logger.getInstance().log(LoggerInterface.Priority.INFO, TAG, "Error : ", e);
                    // Full storage is recognised only by the exception text.
                    if (e.toString().toLowerCase().contains("no space left on device"))
                    {
                        result[0] = "Not enough space on device.";
                    }
                    else
                    {
                        result[0] = "I/O Error.";
                    }
                }
                // Cancellation overrides the outcome: listeners get onError with the archive path
                // instead of onComplete.
                if (cancelled)
                {
                    result[0] = "CANCELLED";
                    for (UnzipListener listener : listeners)
                    {
                        listener.onError(archive, result[0]);
                    }
                }
                else
                {
                    for (UnzipListener listener : listeners)
                    {
                        // error is null on success.
                        listener.onComplete(result[1], result[0]);
                    }
                }

                // Returns true only when this is the newest start id. With ids 1 and 2 queued,
                // stopSelfResult(1) fails and the loop continues, while stopSelfResult(2) stops
                // the service.
                if (stopSelfResult(request.getInt("startID")))
                {
                    listeners.clear();
                    running = false;
                    instance = null;
                    if (debug)
                    {
                        Log.i(TAG, " service STOP");
                    }
                }
                else
                {
                    progress = -1;
                    if (debug)
                    {
                        Log.i(TAG, " service task done, " + pendingRequests.size() + " left.");
                    }
                }
            }

            synchronized (pendingRequests)
            {
                // Only reached with requests left when cancellation ended the loop. Each leftover
                // request is reported as "CANCELLED" with its archive path before the queue is
                // cleared and the service stops.
                if (cancelled && !pendingRequests.isEmpty())
                {
                    for (Bundle bundle : pendingRequests)
                    {
                        if (debug)
                        {
                            Log.i(TAG, " service task cancelled.");
                        }
                        for (UnzipListener listener : listeners)
                        {
                            listener.onError(bundle.getString("toUnzipPath"), "CANCELLED");
                        }
                    }
                    pendingRequests.clear();
                    stopSelf();
                    if (debug)
                    {
                        Log.i(TAG, " service CANCELLED => STOP");
                    }
                }
            }
        }

    }

    /**
     * Checked under the queue's lock: when the worker stops taking requests it leaves a new thread
     * in its place, so a request added after this check starts that thread instead of waiting on
     * one that is ending.
     */
    private boolean hasPendingRequests()
    {
        synchronized (pendingRequests)
        {
            // Cancellation ends the loop even while requests remain; run's final block reports
            // them.
            if (!cancelled && !pendingRequests.isEmpty())
            {
                return true;
            }
            worker = new UnzipThread();
            return false;
        }
    }

    public String unzip2(String zipFileString, String targetDir, boolean overWrite) throws FileNotFoundException, IOException
    {
        String result = "result";

        Log.v(TAG, "unzip():- Method have been called");

        // The project's own extraction, as UnzipActivity's task runs it by default (through a
        // _tmp folder that replaces the target; overWrite is not read): a missing archive is the
        // caller's "File Not Found Error.", a failed extraction its "Close Stream Error.", else
        // the output path.
        if (!new File(zipFileString).isFile())
        {
            throw new FileNotFoundException(zipFileString);
        }
        // A fresh UnzipTask is used only to call its unzip method synchronously on the worker
        // thread.
        if (!new UnzipTask(this, zipFileString, targetDir, false, false).unzip(zipFileString, targetDir, false, false))
        {
            result = "Close Stream Error.";
        }
        else if (cancelled)
        {
            // Checked only after extraction has finished, so a cancel raised during it still
            // yields "CANCELLED" instead of the path.
            result = "CANCELLED";
        }
        else
        {
            // Asks UnzipTask for the final path derived from the archive and target folder.
            result = UnzipTask.outputPath(zipFileString, targetDir);
        }

        return result;
    }

    public class LocalBinder extends Binder
    {
    }

    /**
     * onComplete gets the output path and an error string; onError gets the archive path and the
     * error.
     */
    public interface UnzipListener
    {
        public void onComplete(String outPath, String error);

        public void onError(String inPath, String error);
    }

}
