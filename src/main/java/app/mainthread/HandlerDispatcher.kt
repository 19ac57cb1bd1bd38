/*
 * Sealed base for main-thread dispatchers that also implements Delay; the file opts in because
 * Delay is an internal coroutines API.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.mainthread

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

sealed class HandlerDispatcher : MainCoroutineDispatcher(), Delay {
    
    override fun invokeOnTimeout(timeMillis: Long,
                                 block: Runnable,
                                 context: CoroutineContext): DisposableHandle {
        // super<Delay> explicitly picks the interface's default timeout body.
        return super<Delay>.invokeOnTimeout(timeMillis, block, context)
    }
}
