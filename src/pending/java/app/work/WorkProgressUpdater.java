/*
 * Progress updater that holds the WorkManager database and a task executor, with a prefixed log
 * tag.
 */
package app.work;

import androidx.work.Logger;
import androidx.work.ProgressUpdater;
import androidx.work.impl.WorkDatabase;

import app.threading.TaskExecutor;

public class WorkProgressUpdater implements ProgressUpdater {
    final WorkDatabase workDatabase;
    final TaskExecutor taskExecutor;
    /**
     * Tag built through Logger's prefix helper.
     */
    static final String TAG = Logger.tagWithPrefix("WorkProgressUpdater");

    public WorkProgressUpdater(
            WorkDatabase workDatabase,
            TaskExecutor taskExecutor) {
        this.workDatabase = workDatabase;
        this.taskExecutor = taskExecutor;
    }
}
