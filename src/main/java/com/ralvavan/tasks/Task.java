/*
 * Runs a subclass's process method on a thread pool through an inner AsyncTask, and lets tasks be
 * chained so that each finished task's result becomes the next task's parameter. linkedTo and
 * computeLink walk the chain, giving every linked task the head as its root, a 1-based position
 * and the head's GlobalProgress object, and registering each linked task's relay listeners on that
 * root. When the root fires cancel, global progress, global complete, exception, paused or
 * chain-complete events, every task in the chain hears them. After each run, onPostExecute updates
 * the shared progress and fires completion, then starts the linked task, reruns the root, or
 * reports that the whole chain is done. A pause is a flag kept on the root; a task whose
 * canBePaused returns true stays unfinished, so the chain can be resumed from it.
 */
package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.events.WeakListener;
import app.events.WeakListeners;

/**
 * Encapsule l'AsyncTask tout en permettant d'enchainer plusieurs taches d'un seul coup, d'afficher une progression globale et d'executer une tache de maniere
 * concurrente avec une tache groupe
 * <p/>
 * Pour utiliser la classe Task. <br />
 * <p/>
 * 1er cas // On souhaite passer une valeur a l'execution de la tache <br /> Task task = new Task(Objetquelconque);<br/> // On ne veut pas passer de valeur a
 * l'execution <br/> Task task1 = new Task(); <br/> <br/> // Pour linker une autre tache <br/> task.linkedTo(anotherTask); <br/> <br/> task.execute();<br/> //
 * Pour stopper la tache<br /> task1.cancel(true);<br/>
 * <p/>
 * Params represente les types des arguments passes en parametres au processus (Objet reçu avant le process)<br />
 * Progress les types des arguments utilises durant le process pour la progression (onProgressUpdate, Objet reçu dans ce listener)<br />
 * Result la valeur retournee par le process.
 */
public abstract class Task<Params, Progress, Result> {

    private static final String LOG_TAG = "Task<P,P,R>";
    /**
     * Counter starts at -1 and each instance takes incrementAndGet, so the first task created gets
     * id 0, the next 1, and so on.
     */
    protected static final AtomicLong ID = new AtomicLong(-1);
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    /**
     * Threads above the 5 core ones end after staying idle for this many seconds.
     */
    private static final int KEEP_ALIVE = 1;
    /**
     * Static handler shared by every task; code posts work to it that must leave the background
     * method or run after the current call returns, such as exception events and starting the next
     * task.
     */
    private static final Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * Stateless adapter for SimpleEvent listeners: it passes only the sender and ignores the
     * argument, so one static instance serves all no-argument events.
     */
    private static FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>() {
        @Override
        public void process(Object sender, SimpleEvent listener, Object args) {
            listener.performed(sender);
        }
    };

    /**
     * An executor that can be used to execute tasks in parallel, built once with the class and
     * shared by every task; its threads are made only as work is submitted. The queue is bounded
     * to 10 waiting runnables. Beyond the 5 core threads, extra threads are created only once the
     * queue is full, up to 128 in total.
     */
    private static final ThreadPoolExecutor _poolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10),
            new ThreadFactory() {
                // Starts at 1, so pool threads are named "AsyncTask #1", "AsyncTask #2" and so on;
                // the atomic counter keeps names distinct when threads are created concurrently.
                private final AtomicInteger mCount = new AtomicInteger(1);

                public Thread newThread(Runnable r) {
                    return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
                }
            });

    /**
     * Stays null until setPoolExecutor or the first execute sets it; a null value makes execute
     * use the shared static pool.
     */
    private ThreadPoolExecutor _defaultExecutor;
    // Tache suivante dans la chaine
    private Task<Result, ?, ?> _linkedTask;

    /**
     * Bridges AsyncTask callbacks to the outer task. An AsyncTask instance can be executed once
     * only, so a paused run is given a new instance in onPostExecute.
     */
    private class MyAsyncTask extends AsyncTask<Params, Progress, Result> {

        @Override
        protected final Result doInBackground(Params... params) {
            // Reset on each run, so a task resumed after a pause does not carry over an earlier
            // failure.
            _taskFailed.set(false);
            Result result = null;
            // A task cancelled before it starts skips process and yields null, yet still falls
            // through to the finished flag below.
            if (!isCancelled()) {
                try {
                    // Only the first element is read; execute passes its single Params value here.
                    result = process(params[0]);
                } catch (final Exception e) {
                    _taskFailed.set(true);
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Raised on the root so the exception reaches every linked task's
                            // exception listeners through their relays; this task is the sender.
                            _rootTask.fireWeakExceptionEvent(Task.this, e);
                        }
                    });
                }
            }
            // If the task is paused and has the capability of being paused, it
            // is not marked as finished
            if (canBePaused() && isPaused()) {
                // Leaving the flag false lets onPostExecute treat this run as suspended, and lets
                // a later execute submit it again instead of forwarding down the chain.
                _taskFinished.set(false);
            } else {
                _taskFinished.set(true);
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls this instead of onPostExecute when the run was cancelled, so the
            // cancel reaches the chain through the outer onCancelled.
            Task.this.onCancelled();
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            Task.this.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Task.this.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            super.onProgressUpdate(values);
            // Progress published after a cancel is dropped here.
            if (!isCancelled()) {
                Task.this.onProgressUpdate(values);
            }
        }

        /**
         * Exposes AsyncTask's protected publishProgress to the outer Task.publishProgress.
         */
        public void onProgress(Progress... values) {
            super.publishProgress(values);
        }

    }

    /**
     * Set in onPostExecute; once this task is finished, execute passes it as the linked task's
     * parameter.
     */
    protected Result _result;
    // Utilise dans les taches group
    private Task<?, ?, ?> _playBackHead;
    /**
     * Taken from the static counter when the instance is built, so ids are distinct within the
     * process.
     */
    protected Long _id = ID.incrementAndGet();
    protected AtomicBoolean _taskPaused = new AtomicBoolean(false);
    /**
     * Set when process throws; onPostExecute then skips the completion event and stops the chain
     * at this task.
     */
    protected AtomicBoolean _taskFailed = new AtomicBoolean(false);
    /**
     * False while a run is pending or suspended. Once it is true, execute no longer submits this
     * task and forwards to the chain instead, and get returns null.
     */
    protected AtomicBoolean _taskFinished = new AtomicBoolean(false);
    /**
     * Only the root's copy is read and written: pauseProcessing, isPaused and onPostExecute all go
     * through _rootTask.
     */
    private boolean _paused;
    protected boolean _isIndeterminateProgress = false;

    /**
     * Last first-value passed to onProgressUpdate; a null or empty update resets it to null.
     */
    private Progress _currentProgress;
    private MyAsyncTask _asyncTask = new MyAsyncTask();
    /**
     * Given by the constructor and used by the no-argument execute.
     */
    private Params _params;
    /**
     * Tags de la tache en cours Utilisable au niveau de l'affichage le tag est l'instance de l'affichage
     */
    private Object _tag = null;
    /**
     * Progression globale de la chaine de taches
     */
    private GlobalProgress _globalProgress = new GlobalProgress();

    // Event Started
    private EventListenerList _startEventListeners = new EventListenerList();
    // Event Cancelled
    private EventListenerList _cancelEventListeners = new EventListenerList();

    /**
     * Relay that computeLink registers on the root. When the root fires cancel, this refires it to
     * this task's own cancel listeners and keeps the original sender.
     */
    private SimpleEvent _cancelListener = new SimpleEvent() {
        @Override
        public void performed(Object sender) {
            fireCancelledEvent(sender);
        }
    };

    // Event Progress
    private EventListenerList _progressEventListeners = new EventListenerList();
    // Event GlobalProgress
    private EventListenerList _globalProgressEventListeners = new EventListenerList();
    // Event GlobalComplete
    private EventListenerList _globalCompleteEventListeners = new EventListenerList();

    /**
     * Relay registered on the root, so completion of any task in the chain reaches this task's
     * global-complete listeners.
     */
    private SimpleEvent _globalCompleteListener = new SimpleEvent() {
        @Override
        public void performed(Object sender) {
            fireGlobalCompleteEvent(sender);
        }
    };

    // Event Completed
    private EventListenerList _completeWeakEventListeners = new EventListenerList();
    /**
     * Fired when the whole chain has completed, or when execute is called on a finished tail task.
     */
    private EventListenerList _linkedTasksCompleteWeakEventListeners = new EventListenerList();

    /**
     * Relay registered on the root for the whole-chain completion event.
     */
    private SimpleEvent _linkedTasksCompleteListener = new SimpleEvent() {
        @Override
        public void performed(Object sender) {
            fireWeakLinkedTasksCompletedEvent(sender);
        }
    };

    // Event Paused
    private EventListenerList _linkedTasksPausedWeakEventListeners = new EventListenerList();

    /**
     * Relay registered on the root for the paused event, so pausing reaches every linked task's
     * listeners.
     */
    private SimpleEvent _linkedTasksPausedListener = new SimpleEvent() {
        @Override
        public void performed(Object sender) {
            fireWeakLinkedTasksPausedEvent(sender);
        }
    };

    private EventListenerList _suspendEventListeners = new EventListenerList();
    // Event Exception
    private EventListenerList _exceptionEventListeners = new EventListenerList();
    /**
     * Added to the shared progress each time a task finishes. With the default of 1 the progress
     * counts tasks; with weights 1, 2 and 1 over three tasks it goes 1, 3, 4.
     */
    private double _progressWeight = 1;
    /**
     * Set by the two-argument linkedTo. When true, onPostExecute ignores the root pause and the
     * playback head, and restores the head after starting the next task.
     */
    private boolean _groupExecution = false;

    /**
     * Wraps the raw progress value in EventArgs for GenericEvent listeners.
     */
    private FireListener<GenericEvent<Progress>, Progress> _fireGenericProgressListener = new FireListener<GenericEvent<Progress>, Progress>() {
        @Override
        public void process(Object sender, GenericEvent<Progress> listener, Progress args) {
            listener.performed(sender, new EventArgs<Progress>(args));
        }
    };

    private FireListener<GenericEvent<GlobalProgress>, GlobalProgress> _fireGenericGlobalProgressListener = new FireListener<GenericEvent<GlobalProgress>, GlobalProgress>() {
        @Override
        public void process(Object sender, GenericEvent<GlobalProgress> listener, GlobalProgress args) {
            listener.performed(sender, new EventArgs<GlobalProgress>(args));
        }
    };

    /**
     * Relay that ignores the incoming args and refires with this task's own GlobalProgress, which
     * computeLink makes the same object as the root's.
     */
    private GenericEvent<GlobalProgress> _globalProgressListener = new GenericEvent<GlobalProgress>() {
        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> eventArgs) {
            fireGlobalProgressEvent(sender);
        }
    };

    /**
     * Generic adapter that wraps any value in EventArgs; used for both the result and the
     * exception events.
     */
    private class FireGeneric<R> implements FireListener<GenericEvent<R>, R> {
        @Override
        public void process(Object sender, GenericEvent<R> listener, R args) {
            listener.performed(sender, new EventArgs<R>(args));
        }
    }

    private FireListener<GenericEvent<Result>, Result> _fireGenericResultListener = new FireGeneric<Result>();
    private FireListener<GenericEvent<Exception>, Exception> _fireGenericExceptionListener = new FireGeneric<Exception>();

    /**
     * Relay registered on the root that unwraps the exception and refires it to this task's own
     * exception listeners.
     */
    private GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {
        @Override
        public void performed(Object sender, EventArgs<Exception> args) {
            fireWeakExceptionEvent(sender, args.getValue());
        }
    };

    /**
     * A task is its own root until computeLink makes it part of a chain; linkedTo resets a
     * detached task back to itself.
     */
    private Task<?, ?, ?> _rootTask = this;
    /**
     * 1-based place in the chain: the head is 1 and each linked task is one more than its
     * predecessor.
     */
    private int _taskPosition = 1;

    public Task() {
        // A task on its own forms a chain of one, so onPostExecute sees finished equal to total
        // after its single run.
        _globalProgress._nbTotalTasks = 1;
    }

    public Task(Params params) {
        this();
        _params = params;
    }

    /**
     * Recurses down the chain. For each linked task it removes the relays from the old root before
     * adding them to the new one, so relinking neither duplicates them nor leaves them on the old
     * root. It then sets position and the shared progress. The tail writes its position as the
     * total: for A to B to C, B gets 2, C gets 3, and the shared object's total becomes 3.
     */
    private synchronized void computeLink() {
        if (_globalProgress == null)
            _globalProgress = new GlobalProgress();
        if (_linkedTask != null) {
            {

                _linkedTask._rootTask.removeWeakAllTasksCompleteListener(_linkedTask._linkedTasksCompleteListener);
                _linkedTask._rootTask.removeWeakCancelListener(_linkedTask._cancelListener);
                _linkedTask._rootTask.removeWeakGlobalProgressListener(_linkedTask._globalProgressListener);
                _linkedTask._rootTask.removeWeakGlobalCompleteListener(_linkedTask._globalCompleteListener);
                _linkedTask._rootTask.removeWeakExceptionListener(_linkedTask._exceptionListener);
                _linkedTask._rootTask.removeWeakLinkedTasksPausedListener(_linkedTask._linkedTasksPausedListener);

                // Must happen between the removals and the additions, since both are made on
                // _linkedTask._rootTask.
                _linkedTask._rootTask = _rootTask;

                _linkedTask._rootTask.addWeakAllTasksCompleteListener(_linkedTask._linkedTasksCompleteListener);
                _linkedTask._rootTask.addWeakCancelListener(_linkedTask._cancelListener);
                _linkedTask._rootTask.addWeakGlobalProgressListener(_linkedTask._globalProgressListener);
                _linkedTask._rootTask.addWeakGlobalCompleteListener(_linkedTask._globalCompleteListener);
                _linkedTask._rootTask.addWeakExceptionListener(_linkedTask._exceptionListener);
                _linkedTask._rootTask.addWeakLinkedTasksPausedListener(_linkedTask._linkedTasksPausedListener);
            }
            _linkedTask._taskPosition = _taskPosition + 1;
            // All tasks in the chain share one GlobalProgress object, so any task's updates are
            // seen by all.
            _linkedTask._globalProgress = _globalProgress;
            _linkedTask.computeLink();
        } else
            _globalProgress._nbTotalTasks = _taskPosition;
    }

    /**
     * A finished task passes the cancel down the chain so that the task actually running, or
     * the next one to run, is the one stopped.
     */
    public synchronized void cancel(boolean mayInterruptIfRunning) {
        AsyncTask.Status status = _asyncTask.getStatus();
        if (status == AsyncTask.Status.FINISHED) {
            // At the tail, the cancel is applied to this task's own AsyncTask even though it has
            // finished.
            if (_linkedTask != null)
                _linkedTask.cancel(mayInterruptIfRunning);
            else
                _asyncTask.cancel(mayInterruptIfRunning);
        } else
            _asyncTask.cancel(mayInterruptIfRunning);
    }

    /**
     * These fire only this task's own list. Callers that want the whole chain call them on the
     * root, whose lists also hold every linked task's relay.
     */
    private void fireCancelledEvent(Object sender) {

        WeakListeners.fireNoArgs(sender, _cancelEventListeners, fireSimpleListener);
    }

    private void fireGlobalCompleteEvent(Object sender) {

        WeakListeners.fireNoArgs(sender, _globalCompleteEventListeners, fireSimpleListener);
    }

    private void fireGlobalProgressEvent(Object sender) {

        // Passes this task's GlobalProgress as the argument, whatever triggered the event.
        WeakListeners.fireWithArgs(sender, _globalProgressEventListeners, _fireGenericGlobalProgressListener, _globalProgress);
    }

    /**
     * Mise a jour de la progression
     */
    private void fireProgressEvent(Object sender, Progress progress) {

        WeakListeners.fireWithArgs(sender, _progressEventListeners, _fireGenericProgressListener, progress);
    }

    /**
     * Demarrage de la tache
     */
    private void fireStartedEvent(Object sender) {

        WeakListeners.fireNoArgs(sender, _startEventListeners, fireSimpleListener);
    }

    /**
     * Evenements a la fin de la tache
     */
    private void fireWeakCompletedEvent(Object sender, Result result) {

        WeakListeners.fireWithArgs(sender, _completeWeakEventListeners, _fireGenericResultListener, result);
    }

    /**
     * Evenements en cas d'exception lors d'une erreur
     */
    private void fireWeakExceptionEvent(Object sender, Exception e) {

        WeakListeners.fireWithArgs(sender, _exceptionEventListeners, _fireGenericExceptionListener, e);
    }

    private void fireWeakLinkedTasksCompletedEvent(Object sender) {

        WeakListeners.fireNoArgs(sender, _linkedTasksCompleteWeakEventListeners, fireSimpleListener);
    }

    private void fireWeakLinkedTasksPausedEvent(Object sender) {

        WeakListeners.fireNoArgs(sender, _linkedTasksPausedWeakEventListeners, fireSimpleListener);
    }

    public void addWeakAllTasksCompleteListener(SimpleEvent observer) {
        _linkedTasksCompleteWeakEventListeners.add(WeakListener.class, WeakListeners.wrap(observer));
    }

    public void addWeakCancelListener(SimpleEvent observer) {
        _cancelEventListeners.add(WeakListener.class, new WeakListener<SimpleEvent>(observer));
    }

    public void addWeakCompleteListener(GenericEvent<Result> observer) {
        _completeWeakEventListeners.add(WeakListener.class, WeakListeners.wrap(observer));
    }

    public void addWeakExceptionListener(GenericEvent<Exception> observer) {
        _exceptionEventListeners.add(WeakListener.class, new WeakListener<GenericEvent<Exception>>(observer));
    }

    public void addWeakGlobalCompleteListener(SimpleEvent observer) {
        _globalCompleteEventListeners.add(WeakListener.class, WeakListeners.wrap(observer));
    }

    public void addWeakGlobalProgressListener(GenericEvent<GlobalProgress> observer) {
        _globalProgressEventListeners.add(WeakListener.class, WeakListeners.wrap(observer));
    }

    public void addWeakLinkedTasksPausedListener(SimpleEvent event) {
        _linkedTasksPausedWeakEventListeners.add(WeakListener.class, WeakListeners.wrap(event));
    }

    public void addWeakProgressListener(GenericEvent<Progress> observer) {
        _progressEventListeners.add(WeakListener.class, WeakListeners.wrap(observer));
    }

    public void addWeakStartListener(SimpleEvent observer) {
        _startEventListeners.add(WeakListener.class, new WeakListener<SimpleEvent>(observer));
    }

    public void addWeakSuspendListener(GenericEvent<Progress> observer) {
        _suspendEventListeners.add(WeakListener.class, WeakListeners.wrap(observer));
    }

    /**
     * Subclasses return true to let a root pause leave this task unfinished, so it can be run
     * again.
     */
    protected Boolean canBePaused() {
        return false;
    }

    /**
     * Hook run by a caller before the task is executed; does nothing by default.
     */
    public void prepare() {
    }

    /**
     * Whether the task waits to be run later rather than at once; false by default.
     */
    public boolean isDeferred() {
        return false;
    }

    /**
     * Uses the constructor's params; a linked task normally gets its parameter from the previous
     * task's result through execute(Params).
     */
    public void execute() {
        execute(_params);
    }

    /**
     * An unfinished task is submitted to its executor. A second submit of the same AsyncTask
     * raises IllegalStateException, which is logged and not rethrown. A finished task ignores
     * params and posts a step down the chain instead: with A linked to B and A finished,
     * A.execute(x) runs B with A's stored result.
     */
    @SuppressLint("NewApi")
    public void execute(Params params) {
        if (!_taskFinished.get()) {
            _taskFinished.set(false);
            try {
                // The shared static pool runs the task unless setPoolExecutor gave another.
                if (_defaultExecutor == null)
                    _defaultExecutor = _poolExecutor;
                _asyncTask.executeOnExecutor(_defaultExecutor, params);
            } catch (IllegalStateException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error :  the task has already been executed.", e);
            }
        } else {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // Forwarding first, then rerunning the root while tasks remain, lets a call on
                    // any finished task reach the first unfinished one; when every task is done,
                    // only the chain-complete event is fired.
                    if (_linkedTask != null)
                        _linkedTask.execute(_result);
                    else if (_globalProgress._nbFinishedTasks < _globalProgress._nbTotalTasks)
                        _rootTask.execute();
                    else
                        _rootTask.fireWeakLinkedTasksCompletedEvent(Task.this);
                }
            });
        }
    }

    public Progress getCurrentProgress() {
        return _currentProgress;
    }

    public GlobalProgress getGlobalProgress() {
        return _globalProgress;
    }

    public Long getId() {
        return _id;
    }

    public synchronized Task<Result, ?, ?> getLinkedTask() {
        return _linkedTask;
    }

    /**
     * Obtention du resultat de la tache
     *
     * @return le resultat de la tache
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public Result get() throws ExecutionException, InterruptedException {
        // Blocks on the inner AsyncTask only while the run is not marked finished. doInBackground
        // marks it just before returning, so the value normally arrives through the complete
        // listeners.
        if (_asyncTask != null && !_taskFinished.get())
            return _asyncTask.get();
        else
            return null;
    }

    /**
     * Reads the shared progress object's _max, not its task total; 1 is returned only when there
     * is no GlobalProgress.
     */
    public int getLinkedTasksSize() {
        if (_globalProgress != null)
            return _globalProgress._max;
        return 1;
    }

    public Params getParams() {
        return _params;
    }

    public synchronized int getPosition() {
        return _taskPosition;
    }

    public double getProgressWeight() {
        return _progressWeight;
    }

    public AsyncTask.Status getStatus() {
        return _asyncTask.getStatus();
    }

    public Object getTag() {
        return _tag;
    }

    public synchronized Task<?, ?, ?> head() {
        return _rootTask;
    }

    public boolean isCancelled() {
        return _asyncTask.isCancelled();
    }

    public boolean isIndeterminateProgress() {
        return _isIndeterminateProgress;
    }

    /**
     * Reads the root's flag, so a pause requested through any task of the chain applies to all of
     * them.
     */
    protected boolean isPaused() {
        return _rootTask._paused;
    }

    /**
     * A previously linked task is first made the head of its own chain, with itself as root and
     * position 1, and its subchain recomputed. The new task is then linked and computeLink
     * propagates root, position and shared progress from here. Passing null only detaches.
     */
    public synchronized void linkedTo(Task<Result, ?, ?> linkedTask) {
        if (_linkedTask != null) {
            _linkedTask._rootTask = _linkedTask;
            _linkedTask._taskPosition = 1;
            _linkedTask.computeLink();
        }
        _linkedTask = linkedTask;
        if (_linkedTask != null)
            computeLink();
    }

    public synchronized void linkedTo(Task<Result, ?, ?> linkedTask, boolean groupExecution) {
        // Set before linking so the flag is already in place when the chain is next run.
        _groupExecution = groupExecution;
        linkedTo(linkedTask);
    }

    /**
     * Fired on the root, so the cancel listeners of every task in the chain are notified, with
     * this task as sender.
     */
    protected void onCancelled() {

        // Appel le fire de la tache racine
        _rootTask.fireCancelledEvent(this);
    }

    protected void onPostExecute(Result result) {
        // If the task is suspended
        if (canBePaused() && _rootTask._paused && !_taskFinished.get()) {
            // Suspended run of a pausable task: the root flag is cleared so a later execute
            // resumes. Global progress is not counted and no completion event is sent.
            _rootTask._paused = false;
            // An AsyncTask can be executed only once, so a fresh one is needed for the resumed
            // run.
            _asyncTask = new MyAsyncTask();

            _rootTask.fireWeakLinkedTasksPausedEvent(this);

            return;
        } else
            _taskFinished.set(true);
        // mise a jour de la progress globale
        _rootTask.fireGlobalCompleteEvent(this);
        // Counts this run in the shared totals. Example: with 3 tasks of weight 1, after the
        // second finishes the progress is 2 and the finished count is 2 of 3.
        if (_globalProgress != null) {
            _globalProgress._progress += _progressWeight;
            _globalProgress._nbFinishedTasks++;
        }
        // Kept even when the run failed or was cancelled; execute later passes it on to the linked
        // task.
        _result = result;
        if (!isCancelled() && !_taskFailed.get()) {
            Task.this.fireWeakCompletedEvent(this, result);
            // A complete listener may cancel the task. AsyncTask has already chosen onPostExecute,
            // so the cancel event is raised here directly.
            if (isCancelled())
                onCancelled();
        }

        // Serialises the chain decision with linkedTo, cancel and other synchronized methods that
        // change the same links.
        synchronized (this) {
            // If the task is paused
            Task<?, ?, ?> rootTask = _rootTask;
            // A pause outside group execution stops the chain after this task: if every task is
            // done, completion is reported; otherwise the flag is cleared and the paused event is
            // sent.
            if (!_groupExecution && rootTask._paused) {
                if (_linkedTask == null && _globalProgress._nbFinishedTasks == _globalProgress._nbTotalTasks)
                    rootTask.fireWeakLinkedTasksCompletedEvent(this);
                else {
                    rootTask._paused = false;
                    rootTask.fireWeakLinkedTasksPausedEvent(this);
                }
                // Nothing further is started. Just below, a cancelled or failed task also ends the
                // chain at this point.
                return;
            }
            // If the task was cancelled or failed
            if (isCancelled() || _taskFailed.get())
                return;
            // If it is in a group and if it have to launch concurrent task
            if (!_groupExecution && _rootTask._playBackHead != null && _rootTask._playBackHead != this) {
                // Outside group execution, a playback head set on the root, other than this task,
                // runs next instead of the linked task.
                _rootTask._playBackHead.execute();
                return;
            }

            if (_linkedTask != null) {
                // Saved so that, in group execution, any playback head set on the root while the
                // next task starts is undone; executeOnExecutor runs onPreExecute and the start
                // listeners at once.
                Task<?, ?, ?> playBackHead = _rootTask._playBackHead;

                // The result of this task becomes the linked task's parameter.
                _linkedTask.execute(result);
                if (_groupExecution)
                    _rootTask._playBackHead = playBackHead;

            } else if (_globalProgress._nbFinishedTasks < _globalProgress._nbTotalTasks) {
                // No linked task yet tasks remain: the root is rerun, and its execute forwards
                // through the finished tasks until it reaches the first unfinished one and submits
                // it.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _rootTask.execute();
                    }
                });
            } else {
                // Equality means the whole chain is done, and the event goes to the root so every
                // linked task's relay hears it.
                if (_globalProgress._nbFinishedTasks == _globalProgress._nbTotalTasks)
                    _rootTask.fireWeakLinkedTasksCompletedEvent(Task.this);
                else {
                    if (Debug.LOGENABLED)
                        Log.w("Downloader|Task", "_nbFinishedTasks (" + _globalProgress._nbFinishedTasks + ") > (" + _globalProgress._nbTotalTasks
                                + ") _nbTotalTasks");
                    // More finished tasks than the total is reported as an exception event on the
                    // root instead of as completion.
                    _rootTask.fireWeakExceptionEvent(this, new RuntimeException("finished tasks can't be greater than total tasks"));
                }
            }
        }

    }

    protected void onPreExecute() {
        // Fires only this task's own start listeners; there is no root relay for start.
        fireStartedEvent(this);
    }

    /**
     * Only the first value is used. It is stored, sent to this task's progress listeners, written
     * into the shared progress, and then fired as global progress on the root so every task's
     * global listeners hear it. A null or empty call only clears the stored value.
     */
    protected void onProgressUpdate(Progress... values) {
        if (values != null && values.length > 0) {
            _currentProgress = values[0];
            fireProgressEvent(this, values[0]);
            if (_globalProgress != null) {
                _globalProgress._taskProgress = values[0];
            }
            _rootTask.fireGlobalProgressEvent(this);
        } else {
            _currentProgress = null;
        }
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    protected void onSuspended(Progress... values) {

    }

    /**
     * Runs on a pool thread with execute's argument, which for a linked task is the previous
     * task's result. A thrown exception marks the task failed, fires an exception event and ends
     * the chain.
     */
    protected abstract Result process(Params params) throws Exception;

    /**
     * Goes through the inner AsyncTask, so onProgressUpdate is delivered by AsyncTask and dropped
     * once the task is cancelled.
     */
    protected void publishProgress(Progress... values) {
        _asyncTask.onProgress(values);
    }

    public void pauseProcessing() {
        // Only sets the root flag; it takes effect when the running task reaches doInBackground's
        // end and onPostExecute.
        _rootTask._paused = true;
    }

    public void removeWeakAllTasksCompleteListener(SimpleEvent observer) {
        WeakListeners.removeListener(_linkedTasksCompleteWeakEventListeners, observer);
    }

    public void removeWeakCancelListener(SimpleEvent observer) {
        WeakListeners.removeListener(_cancelEventListeners, observer);
    }

    public void removeWeakCompleteListener(GenericEvent<Result> observer) {
        WeakListeners.removeListener(_completeWeakEventListeners, observer);
    }

    public void removeWeakExceptionListener(GenericEvent<Exception> observer) {
        WeakListeners.removeListener(_exceptionEventListeners, observer);
    }

    public void removeWeakGlobalCompleteListener(SimpleEvent observer) {
        WeakListeners.removeListener(_globalCompleteEventListeners, observer);
    }

    public void removeWeakGlobalProgressListener(GenericEvent<GlobalProgress> observer) {
        WeakListeners.removeListener(_globalProgressEventListeners, observer);
    }

    public void removeWeakLinkedTasksPausedListener(SimpleEvent event) {
        WeakListeners.removeListener(_linkedTasksPausedWeakEventListeners, event);
    }

    public void removeWeakProgressListener(GenericEvent<Progress> observer) {
        WeakListeners.removeListener(_progressEventListeners, observer);
    }

    public void removeWeakStartListener(SimpleEvent observer) {
        WeakListeners.removeListener(_startEventListeners, observer);
    }

    public void removeWeakSuspendListener(GenericEvent<Progress> observer) {
        WeakListeners.removeListener(_suspendEventListeners, observer);
    }

    public synchronized void setPlayBackHead(Task<?, ?, ?> playBackHead) {
        // Stored on the root, which is where onPostExecute reads it.
        _rootTask._playBackHead = playBackHead;
    }

    /**
     * Modifie l'executor en parametre
     *
     * @param poolExecutor
     */
    public void setPoolExecutor(ThreadPoolExecutor poolExecutor) {
        // Takes effect on the next submit; execute falls back to the shared pool only while this
        // is null.
        _defaultExecutor = poolExecutor;
    }

    public void setProgressWeight(double progressWeight) {
        _progressWeight = progressWeight;
    }

    /**
     * Modifie le tag de la tache
     *
     * @param tag la valeur du tag a enregistrer
     */
    public void setTag(Object tag) {
        _tag = tag;
    }

    /**
     * Follows the links recursively and returns the last task of the chain, or this task when
     * nothing is linked.
     */
    public synchronized Task<?, ?, ?> tail() {
        if (_linkedTask == null)
            return this;
        else
            return _linkedTask.tail();
    }

    /**
     * Prunes cleared entries from these lists, then cancels with interruption; on a finished task,
     * cancel passes down the chain to the running or next task.
     */
    protected synchronized void terminate() {

        WeakListeners.removeCleared(_exceptionEventListeners);
        WeakListeners.removeCleared(_cancelEventListeners);
        WeakListeners.removeCleared(_startEventListeners);
        WeakListeners.removeCleared(_progressEventListeners);
        WeakListeners.removeCleared(_globalProgressEventListeners);
        WeakListeners.removeCleared(_linkedTasksCompleteWeakEventListeners);
        WeakListeners.removeCleared(_linkedTasksPausedWeakEventListeners);
        WeakListeners.removeCleared(_completeWeakEventListeners);
        cancel(true);
    }
}
