/*
 * Runs a deferred highlight by passing the task's search result back to its owner's
 * highlightResult.
 */
package com.ralvavan.dp.reader.glasspane;

class HighlightDelayRunnable implements Runnable {
    
    final HighlightTask task;

    HighlightDelayRunnable(HighlightTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        task.owner.highlightResult(task.result);
    }
}
