package app.mainthread

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.c2_2
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle

sealed class HandlerDispatcher : c2_2(), Delay {
    
    override fun invokeOnTimeout(timeMillis: Long,
                                 block: Runnable,
                                 context: CoroutineContext): DisposableHandle {
        // The qualified super call picks Delay's own default timeout implementation.
        return super<Delay>.invokeOnTimeout(timeMillis, block, context)
    }
}
