/*
 * Chooses which queued tasks DownloadManager removes and what each removed task's callback hears.
 * Subclasses supply matches, while the three nested bases fix apply to report a cancel, a
 * completion through onStarted, or a failure carrying the stored exception.
 */
package jp.co.valvilio.magazine.util.download;

public abstract class TaskFilter {
    abstract boolean matches(DownloadTask task);
    abstract void apply(DownloadTask task);

    public static abstract class CancelTaskFilter extends TaskFilter {
        @Override
        void apply(DownloadTask task) {
            task.notifyCanceled();
        }
    }

    public static abstract class FirstPartTaskFilter extends TaskFilter{
        @Override
        void apply(DownloadTask task) {
            task.notifyStarted();
        }
    }

    public static abstract class ErrorTaskFilter extends TaskFilter {
        private Exception exception;
        public ErrorTaskFilter(Exception exception) {
            this.exception = exception;
        }

        @Override
        void apply(DownloadTask task) {
            task.notifyFailed(exception);
        }
    }
}
