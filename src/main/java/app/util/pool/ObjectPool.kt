package app.util.pool

/**
 * A pool of reusable T instances, as [BoundedObjectPool] implements it.
 */
interface ObjectPool<T : Any> {
    /** An instance from the pool, or null when it is empty. */
    fun acquire(): T?

    /** Puts an instance back; false when the pool has no room for it. */
    fun release(instance: T): Boolean
}
