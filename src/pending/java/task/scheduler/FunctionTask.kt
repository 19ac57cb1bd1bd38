package task.scheduler

class FunctionTask(
  name: String,
  cancelable: Boolean,
  private val action: () -> Unit
) : Task(name, cancelable) {
  /**
   * Always returns -1L after the action. An exception from action is not caught here.
   */
  override fun run(): Long {
    action()
    return -1L
  }
}
