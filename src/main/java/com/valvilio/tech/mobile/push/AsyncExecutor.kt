/*
 * Runs background work for the push code on one shared worker thread and reports results on the
 * main thread. It also has small helpers that read the app's manifest meta-data and pull a request
 * id out of a push payload. submit wraps a Callable in a FutureTask and runs it on a single-thread
 * executor, so submitted tasks run one at a time in submission order. It then posts the success or
 * error callback to the main Looper unless the task was cancelled, and returns the FutureTask so
 * callers can cancel it or block on it.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.valvilio.tech.mobile.push.model.PnpReservedParam
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

internal object AsyncExecutor {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun <T> submit(
        backgroundTask: Callable<T>,
        onSuccess: ((T) -> Unit)?,
        onError: ((e: Exception) -> Unit)?,
        task: FutureTask<T> = FutureTask(backgroundTask),
        handler: Handler = Handler(Looper.getMainLooper())
    ): Future<T> {
        executor.submit {
            try {
                // Running the FutureTask inline captures any exception from the Callable, and
                // get() then rethrows it wrapped in an ExecutionException, so onError receives
                // that wrapper rather than the original exception. If the task was cancelled
                // before this point, run() does nothing and get() throws CancellationException,
                // which is caught below but posts no callback.
                task.run()
                val result = task.get()
                onSuccess?.let {
                    if (!task.isCancelled) {
                        // A null result posts nothing, so onSuccess only ever receives non-null
                        // values.
                        result?.let { result1 ->
                            handler.post {
                                onSuccess.invoke(
                                    result1
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                onError?.let {
                    if (!task.isCancelled) {
                        handler.post { onError(e) }
                    }
                }
            }
        }
        return task
    }

    /**
     * Returns false when the meta-data bundle is absent, when the key is missing or not true, or
     * when the package lookup fails.
     */
    fun getBooleanMetaData(context: Context, key: String): Boolean {
        var hasKeyMetaData = false
        try {
            val ai = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle = ai.metaData
            if (bundle != null && bundle.getBoolean(key, false)) {
                hasKeyMetaData = true
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        return hasKeyMetaData
    }

    fun getStringMetaData(context: Context, key: String): String? {
        var value: String? = null

        try {
            val ai = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle = ai.metaData
            value = bundle?.getString(key)
            // Trimming removes every leading and trailing character at or below the space
            // character, which is the same set String.trim removes.
            if (value != null) {
                // trim the whitespace
                value = value.trim { it <= ' ' }
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        return value
    }

    fun parseRequestId(payloadData: Map<String, String>): String? {
        // A missing key or the empty object "{}" yields null without calling Gson; any other value
        // is parsed as a PnpReservedParam and its requestId is returned.
        val pnpReservedJson = payloadData["_pnp_reserved"]
        return if (pnpReservedJson != null && !pnpReservedJson.equals(
                "{}",
                ignoreCase = true
            )
        ) {
            val reserved =
                Gson().fromJson(pnpReservedJson, PnpReservedParam::class.java)
            reserved.requestId
        } else null
    }
}
