package task.scheduler

abstract class Task(
    val name: String,
    val cancelable: Boolean = true
) {
    var time: Long = -1L

    private var queueRef: TaskQueue? = null

    val queue: TaskQueue?
        get() = queueRef

    /**
     * A task belongs to at most one queue. Setting the same queue again does nothing, and a
     * different one throws.
     */
    fun setQueue(queue: TaskQueue) {
        val currentQueue = queueRef
        if (currentQueue === queue) return // duplicate call
        if (currentQueue != null) {
            throw IllegalStateException("task is in multiple queues")
        }
        queueRef = queue
    }

    override fun toString(): String = name
    abstract fun run(): Long
}
