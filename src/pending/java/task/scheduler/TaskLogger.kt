package task.scheduler

fun logEvent(task: Task, queue: TaskQueue, message: String) {
  logTask(task, queue, message)
}

/**
 * Rounds half away from zero to the unit. For example, 999_500 ns gives "1 ms" and -1_500 ns gives
 * "-2 µs". The result is padded to six characters.
 */
internal fun formatNanos(ns: Long): String {
  val s = when {
    ns <= -999_500_000 -> "${(ns - 500_000_000) / 1_000_000_000} s "
    ns <= -999_500 -> "${(ns - 500_000) / 1_000_000} ms"
    ns <= 0 -> "${(ns - 500) / 1_000} \u00b5s"
    ns < 999_500 -> "${(ns + 500) / 1_000} \u00b5s"
    ns < 999_500_000 -> "${(ns + 500_000) / 1_000_000} ms"
    else -> "${(ns + 500_000_000) / 1_000_000_000} s "
  }
  return String.format("%6s", s)
}

private fun logTask(task: Task, queue: TaskQueue, message: String) {
  Logger2.instance.getLogger().fine("${queue.name} ${"%-22s".format(message)}: ${task.name}")
}
