package com.ralvavan.utils;

import android.os.AsyncTask;

/**
 * AsyncTask that runs on the shared thread pool, so that several tasks of the kiosk run side by
 * side; results are delivered on the main thread as usual.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void submit(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
