/*
 * Creates the main-thread dispatcher and builds handlers, asynchronous when asked, choosing the
 * method by SDK level.
 */
@file:JvmName("MainHandlers")

package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

import kotlin.jvm.JvmField

/**
 * Any failure building the handler or HandlerContext yields a null dispatcher instead of a
 * class-load error.
 */
@JvmField
val mainDispatcher: HandlerDispatcher? = runCatching {
    HandlerContext(createHandler(Looper.getMainLooper(), true))
}.getOrNull()

@Volatile
private var choreographer: Choreographer? = null

fun createHandler(
        looper: Looper,
        async: Boolean
): Handler {
    if (!async) return Handler(looper)
    val major = Build.VERSION.SDK_INT
    // API 28 and above expose static Handler.createAsync, invoked reflectively with a null
    // receiver.
    if (major >= 28) {
        val method =
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
        return method.invoke(null, looper) as Handler
    }
    // Falls back to a plain handler when the hidden async constructor is missing
    val constructor = try {
        Handler::class.java.getDeclaredConstructor(
            Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
        )
    } catch (e: NoSuchMethodException) {
        return Handler(looper)
    }
    // The final true marks messages from this handler as asynchronous.
    return constructor.newInstance(looper, null, true)
}
