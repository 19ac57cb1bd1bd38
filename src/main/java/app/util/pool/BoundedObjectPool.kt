/*
 * Keeps up to maxSize released instances in an array used as a stack. release pushes onto the top,
 * acquire pops the most recently released instance, and acquire returns null when the pool is
 * empty.
 */
package app.util.pool

/**
 * A bounded pool of T instances.
 */
open class BoundedObjectPool<T : Any>(maxSize: Int) : ObjectPool<T> {
    private val pool: Array<Any?>
    private var size: Int = 0

    init {
        require(maxSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxSize)
    }

    private fun containsInstance(instance: T): Boolean =
            pool.take(size)
                    .any { it === instance }

    override fun acquire(): T? {
        if (size > 0) {
            val lastIndex = --size

            @Suppress("UNCHECKED_CAST")
            val result = pool[lastIndex] as T

            pool[lastIndex] = null
            return result
        }
        return null
    }

    override fun release(instance: T): Boolean {
        // The identity check scans only the filled slots, and releasing an object that is already
        // held throws IllegalStateException.
        check(!containsInstance(instance)) { "Already in the pool!" }
        if (size < pool.size) {
            pool[size++] = instance
            return true
        }
        return false
    }
}
