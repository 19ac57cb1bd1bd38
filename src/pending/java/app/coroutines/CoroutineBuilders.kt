/*
 * Runs suspending blocks at once in the caller's frame, with no dispatch.
 * startCoroutineUndispatched hands a thrown error or a non-suspended value straight to the
 * completion. withCoroutineUndispatched uses the c0_2 receiver as its continuation and routes the
 * outcome through its q0 method.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.c0_2
import kotlinx.coroutines.internal.k0_2
import kotlinx.coroutines.z1_2
import kotlinx.coroutines.z_2

fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
    receiver: R, completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    // the block runs directly in the caller's frame; a result that is not suspended completes right away
    val value = try {
        val context = completion.context
        // The k0_2.c result is passed back to k0_2.a in finally, so that call runs whether the
        // block returns, suspends or throws.
        val oldValue = k0_2.c(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            k0_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        // Returning here keeps a failed start from reaching the success branch, so the completion
        // is resumed only once.
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

fun <T, R> c0_2<T>.withCoroutineUndispatched(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // the block gets this coroutine itself as its continuation
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A thrown error is wrapped in z_2 and handed to q0 like a normal result.
        z_2(e)
    }
    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        val state = this.q0(result)
        when {
            state === z1_2.b -> COROUTINE_SUSPENDED
            state is z_2 -> throw state.a
            else -> z1_2.h(state)
        }
    }
}
