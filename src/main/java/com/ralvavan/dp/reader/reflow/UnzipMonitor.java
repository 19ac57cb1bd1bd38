/*
 * Runnable executed by UnzipThread. It carries the activity and the unzip flags read in
 * startUnzip, which the tasks it posts consult.
 */
package com.ralvavan.dp.reader.reflow;

class UnzipMonitor implements Runnable {

    final ReflowWebViewActivity activity;
    final boolean unzipStarted;
    final boolean unzipEnded;

    @Override
    public void run() {
        // After startThread the flag is false, so the body runs; markFinished then sets it true,
        // so the loop ends after one pass.
        while (activity.unzipThread.isStopped() == false) {
            boolean hasUnzip = activity.unzipThread.checkUnzipServerFiles();
            if (hasUnzip) {
                activity.runOnUiThread(new ReloadReaderTask(this));
            } else {
                activity.runOnUiThread(new ExitOnBackTask(this));
            }
            activity.unzipThread.markFinished();
        }
    }

    UnzipMonitor(final ReflowWebViewActivity activity, final boolean unzipStarted, final boolean unzipEnded) {
        this.activity = activity;
        this.unzipStarted = unzipStarted;
        this.unzipEnded = unzipEnded;
    }

}
