/*
 * Posted to the UI thread by UnzipMonitor. Only when the saved unzip-started flag was false does
 * it remove the loading overlay and load reader.html from the engine directory through the app's
 * reflow_provider content provider.
 */
package com.ralvavan.dp.reader.reflow;

class ReloadReaderTask implements Runnable {

    final UnzipMonitor monitor;

    @Override
    public void run() {
        if (monitor.unzipStarted == false) {
            monitor.activity.webView.removeView(monitor.activity.loadingOverlay);
            final String packageName = monitor.activity.getApplicationContext().getPackageName();
            monitor.activity.webView.loadUrl("content://" + packageName + ".reflow_provider/" + ReflowWebViewActivity.engineDirectory + "reader.html");
        }
    }

    ReloadReaderTask(UnzipMonitor monitor) {
        this.monitor = monitor;
    }
}
