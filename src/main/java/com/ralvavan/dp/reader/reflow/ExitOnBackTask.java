/*
 * Posted to the UI thread by UnzipMonitor. Only if the saved unzip-ended flag was true does it
 * remove the loading overlay and go back.
 */
package com.ralvavan.dp.reader.reflow;

class ExitOnBackTask implements Runnable {

    final UnzipMonitor monitor;

    @Override
    public void run() {
        if (monitor.unzipEnded) {
            monitor.activity.webView.removeView(monitor.activity.loadingOverlay);
            monitor.activity.onBackPressed();
        }
    }

    ExitOnBackTask(UnzipMonitor monitor) {
        this.monitor = monitor;
    }
}
