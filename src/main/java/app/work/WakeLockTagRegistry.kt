package app.work

import android.os.PowerManager
import java.util.WeakHashMap

/**
 * Keeps the tag of each wake lock without keeping the wake lock alive.
 */
internal object WakeLockTagRegistry {
    /**
     * An entry disappears once its wake lock is garbage collected, so a lookup may return null.
     */
    val wakeLockTags: WeakHashMap<PowerManager.WakeLock, String> = WeakHashMap<PowerManager.WakeLock, String>()
}
