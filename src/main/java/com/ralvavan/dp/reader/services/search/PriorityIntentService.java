/*
 * Replaces a one-at-a-time intent service with three priority queues served by a single background
 * handler thread. Each start intent becomes a Message carrying its start id in arg1 and its
 * priority in arg2, where 1 means high, 2 medium and anything else low. The first request runs at
 * once and later ones are queued, while a new request of equal or higher priority sets the
 * preempted flag and puts a copy of the running one back at the front of its queue. Subclasses
 * must call processNext when a request ends, and it dispatches the next message or stops the
 * service once the queues are empty.
 */
package com.ralvavan.dp.reader.services.search;

import app.util.SearchExceptionHandler;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import java.util.ArrayDeque;

public abstract class PriorityIntentService extends Service
{

    private volatile Looper looper;
    private String threadName;
    private volatile PriorityIntentService.ServiceHandler handler;
    private boolean redeliver;
    /**
     * Counts messages handed to the handler and not yet finished through processNext, and when it
     * is zero a new request is dispatched at once.
     */
    private int activeCount;
    /**
     * Copy of the running message, null between requests, which onStart uses to detect a running
     * job and read its priority.
     */
    private Message currentMessage;
    protected ArrayDeque<Message> highQueue;
    protected ArrayDeque<Message> mediumQueue;
    protected ArrayDeque<Message> lowQueue;
    protected boolean preempted;
    private boolean started;
    private int startId;

    public PriorityIntentService(String name)
    {
        this.highQueue = new ArrayDeque();
        this.mediumQueue = new ArrayDeque();
        this.lowQueue = new ArrayDeque();
        this.preempted = false;
        this.activeCount = 0;
        this.threadName = name;
    }

    protected abstract void onHandleIntent(Intent intent);

    /**
     * Takes the head of the first non-empty queue, checking high, then medium, then low. When all
     * are empty, stopSelf(startId) stops the service only if no later start has arrived, because
     * stopSelf(int) compares the id with the latest start id.
     */
    protected synchronized void processNext()
    {
        if (this.activeCount > 0)
        {
            --this.activeCount;
        }
        Message msg = null;
        this.currentMessage = null;
        if (this.highQueue != null && this.highQueue.size() > 0)
        {
            msg = this.highQueue.pollFirst();
        }
        else if (this.mediumQueue != null && this.mediumQueue.size() > 0)
        {
            msg = this.mediumQueue.pollFirst();
        }
        else if (this.lowQueue != null && this.lowQueue.size() > 0)
        {
            msg = this.lowQueue.pollFirst();
        }
        else
        {
            this.handler.stopSelfWithId(this.startId);
        }

        if (msg != null)
        {
            // From here on startId holds the highest start id taken so far, as stored in arg1.
            this.startId = Math.max(this.startId, msg.arg1);
            // A copy is kept because the Looper recycles the original message after dispatching
            // it.
            this.currentMessage = Message.obtain(msg);
            ++this.activeCount;
            this.handler.sendMessage(msg);
        }
    }

    public synchronized void enqueue(Message msg)
    {
        int p = msg.arg2;
        if (p == 1)
        {
            this.highQueue.add(msg);
        }
        else if (p == 2)
        {
            this.mediumQueue.add(msg);
        }
        else
        {
            this.lowQueue.add(msg);
        }

    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + this.threadName + "]");
        // This sets the default handler for every thread, not just this one, so any uncaught
        // failure goes to SearchExceptionHandler.
        HandlerThread.setDefaultUncaughtExceptionHandler(new SearchExceptionHandler(this));
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new PriorityIntentService.ServiceHandler(this.looper);
    }

    @Override
    public synchronized void onStart(Intent intent, int startId)
    {
        Message msg = this.handler.obtainMessage();
        msg.arg1 = startId;
        // A request without a priority extra defaults to 3 and so lands in the low queue.
        msg.arg2 = intent.getIntExtra("AndroidRalvavan.SearchRequest_Priority", 3);
        msg.obj = intent;
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("AndroidRalvavan.SearchRequest_ResultReceiver");
        if (receiver != null && this.currentMessage != null)
        {
            // Code 3 tells the new caller that another request was already running when this one
            // arrived.
            receiver.send(3, null);
        }

        if (!this.started)
        {
            this.started = true;
            this.startId = msg.arg1;
            this.currentMessage = Message.obtain(msg);
            ++this.activeCount;
            this.handler.sendMessage(msg);
        }
        else
        {
            this.enqueue(msg);
            if (this.activeCount == 0)
            {
                this.processNext();
            }
            else
            {
                // Example: with priority 2 running and a new priority 1 request, preempted is set
                // and the copy goes to the front of the medium queue. Once the running job calls
                // processNext, the new request runs first and the interrupted one repeats after
                // it. At equal priority the copy is placed ahead of the new request in the same
                // queue.
                Message newMsg = Message.obtain(this.currentMessage);
                int currentPriority = this.currentMessage.arg2;
                int newPriority = msg.arg2;
                // A larger number means lower priority. So this preempts only when the new request
                // has equal or higher priority than the running one.
                if (newPriority <= currentPriority)
                {
                    this.preempted = true;
                    if (currentPriority == 3)
                    {
                        this.lowQueue.addFirst(newMsg);
                    }
                    else if (currentPriority == 2)
                    {
                        this.mediumQueue.addFirst(newMsg);
                    }
                    else if (currentPriority == 1)
                    {
                        this.highQueue.addFirst(newMsg);
                    }
                }
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        this.onStart(intent, startId);
        // The values 3 and 2 are those of START_REDELIVER_INTENT and START_NOT_STICKY.
        return this.redeliver ? 3 : 2;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind and reach the service only through start
        // intents.
        return null;
    }

    @Override
    public void onDestroy()
    {
        this.looper.quit();
    }

    private final class ServiceHandler extends Handler
    {

        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        /**
         * Lets processNext stop the service through the handler.
         */
        public void stopSelfWithId(int id)
        {
            PriorityIntentService.this.stopSelf(id);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the background thread, one message at a time.
            PriorityIntentService.this.onHandleIntent((Intent) msg.obj);
        }
    }
}
