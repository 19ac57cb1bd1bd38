/*
 * Runs acquire and release under one private lock so threads cannot interleave their updates to
 * the pool's size and slots.
 */
package app.util.pool

open class SynchronizedObjectPool<T : Any>(maxSize: Int) : BoundedObjectPool<T>(maxSize) {
    private val lock = Any()

    override fun release(instance: T): Boolean = synchronized(lock) { super.release(instance) }

    override fun acquire(): T? = synchronized(lock) { super.acquire() }
}
