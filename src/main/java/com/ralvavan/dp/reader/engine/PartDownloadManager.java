package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the download tasks of a document's parts, brings requested parts forward and reports part progress.
 */
public class PartDownloadManager {

    /**
     * Listener to handle download progress update of a part.
     */
    public interface PartProgressListener {
        void onPartProgress(String partId, double progress, int globalProgress);
    }

    FileFilter directoryFilter = new FileFilter() {
        /**
         * Returns true if the pathname passed is a directory.
         *
         * @param pathname the pathname to test.
         * @return true if the pathname passed is a directory.
         */
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    private AVEDocument document;
    private Context appContext;
    private HashMap<String, Task<?, ?, ?>> partTasks = new HashMap<String, Task<?, ?, ?>>();
    private String keyIssueId;
    private Task<?, ?, ?> currentTask;

    private int completedCount = 0;

    //region OBSERVERS
    SimpleEvent completeListener = new SimpleEvent() {
        @Override
        public void performed(java.lang.Object sender) {
            Task<?, ?, ?> asyncTask = (Task<?, ?, ?>) sender;
            HashMap m = (HashMap) asyncTask.getTag();
            if (m != null) {
                String partId = (String) m.get("partId");
                partTasks.remove(partId);

                // The count also includes the parts already counted by scanDownloadedParts,
                // because the constructor scans after the listeners are attached.
                completedCount = completedCount + 1;
                // Once the completion count equals the number of parts, the whole document is
                // marked complete. The count goes up once per completed task with a part id, so a
                // part completing twice would reach the total early.
                if (document.getPageGroups().size() == completedCount) {
                    document.getResourceStatus().setResourcesAvailable(true);
                    partTasks.clear();
                }

                List<Page> pages = document.getPageGroup(partId);
                if (pages != null) {
                    for (Page page : pages) {
                        // A page is marked available only if its file exists on disk, so a part
                        // that completed but is missing files leaves those pages unavailable.
                        if (new File(page.getNote()).exists()) {
                            page.getLoadTracker().setResourcesAvailable(true);
                        }
                    }
                }
            }
        }
    };
    //endregion

    private List<PartProgressListener> progressListeners = new ArrayList<PartProgressListener>();

    //region OBSERVERS
    GenericEvent<GlobalProgress> progressListener = new GenericEvent<GlobalProgress>() {
        /**
         * Event launched
         *
         * @param sender
         *            the sender of this event
         * @param e
         *            the event args of this event
         */
        @SuppressWarnings({"unchecked"})
        @Override
        public void performed(java.lang.Object sender, EventArgs<GlobalProgress> e) {
            GlobalProgress globalProgress = e.getValue();
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            int allProgress = computeProgress(task, globalProgress);

            if (globalProgress.getProgress() instanceof SimpleProgress) {
                // The part progress is cut to a whole number before use, matching the int that
                // updatePartProgress stores on each page.
                double partprogress = ((SimpleProgress) globalProgress.getProgress()).getProgress().intValue();
                HashMap m = (HashMap) task.getTag();
                // Tasks without a tag map carry no part id, so their progress is neither stored
                // nor sent to listeners.
                if (m != null) {
                    String partId = (String) m.get("partId");
                    updatePartProgress(partId, partprogress);
                    document.getResourceStatus().setResourceProgress(allProgress);
                    for (PartProgressListener listener : progressListeners) {
                        listener.onPartProgress(partId, partprogress, allProgress);
                    }
                }
            }
        }
    };
    //endregion

    /**
     * Public constructor.
     *
     * @param context    any context, its application context is kept
     * @param document   the document whose parts are tracked
     * @param keyIssueId the issue id of the download task to follow
     */
    public PartDownloadManager(Context context, AVEDocument document, String keyIssueId) {
        this.document = document;
        this.appContext = context.getApplicationContext();
        this.keyIssueId = keyIssueId;

        Boolean isStreamable = false;
        try {
            isStreamable = ZaveStreamManager.getInstance().isStreamable();
        } catch (NotInitializedException e1) {
            e1.printStackTrace();
        }

        // When the document is streamable, every page is marked available up front. No task is
        // followed and nothing on disk is scanned.
        if (isStreamable) {
            for (String partKey : this.document.getPageGroups().keySet()) {
                for (Page page : this.document.getPageGroup(partKey)) {
                    page.getLoadTracker().setResourcesAvailable(true);
                }
            }
        } else {
            Iterator<Task<?, ?, ?>> it = TasksManagerProxy.getInstance(context).getTasks();
            boolean notFound = true;
            Task<?, ?, ?> task = null;
            // The loop stops at the first task whose issue id matches, so only that task is moved
            // to the front and followed.
            while (it.hasNext() && notFound) {
                task = it.next();
                HashMap m = (HashMap) task.getTag();
                // This assumes every queued task has a tag map with a KeyIssueID entry. A task
                // without a tag, or without that entry, throws here.
                String id = (String) m.get("KeyIssueID");

                if (id.equals(this.keyIssueId)) {
                    notFound = false;
                    this.currentTask = task;
                    // Bring the currently downloaded item to the front of the
                    // queue.
                    TasksManagerProxy.getInstance(this.appContext).putFirst(this.currentTask);
                }
            }

            if (this.currentTask != null) {
                // Observers on currently downloading item
                this.currentTask.removeWeakGlobalCompleteListener(completeListener);
                this.currentTask.removeWeakGlobalProgressListener(progressListener);
                this.currentTask.addWeakGlobalCompleteListener(completeListener);
                this.currentTask.addWeakGlobalProgressListener(progressListener);
                // The matched task is the start of the linked list, so every part task chained
                // after it is registered.
                registerTasks(task);
            }
            scanDownloadedParts();
        }

    }

    /**
     * Registers every task of the linked list under its part id.
     *
     * @param startTask The first task of the linked list.
     */
    private void registerTasks(Task<?, ?, ?> startTask) {
        Task<?, ?, ?> task = startTask;
        while (task != null) {
            HashMap m = (HashMap) task.getTag();
            if (m != null) {
                String partId = (String) m.get("partId");
                if (!TextUtils.isEmpty(partId)) {
                    partTasks.put(partId, task);
                }
            }
            task = task.getLinkedTask();
        }
    }

    /**
     * Marks the pages of the parts already on disk as available and drops their tasks.
     */
    private void scanDownloadedParts() {
        // We check if parts were already downloaded.
        final String pieceFolder = ZaveDownloadManager.createZavePartFolder(this.document.getBasePath());

        final File archive = new File(pieceFolder);
        // The document is marked complete first. This flag stays set when the part folder does not
        // exist, and is cleared later only if some parts are still missing.
        this.document.getResourceStatus().setResourcesAvailable(true);
        if (archive.exists()) {
            File[] files = archive.listFiles(directoryFilter);

            // listFiles returns null if the folder cannot be read, and this loop would then throw.
            for (File file : files) {
                String partKey = file.getName();
                List<Page> pages = this.document.getPageGroup(partKey);

                if (pages != null) {
                    boolean partComplete = true;
                    for (Page page : pages) {
                        if (new File(page.getNote()).exists()) {
                            page.getLoadTracker().setResourcesAvailable(true);
                        } else {
                            partComplete = false;
                        }
                    }
                    // A folder counts as a completed part only when all of its page files exist;
                    // an unfinished part is counted when its task completes.
                    if (partComplete) {
                        // Already downloaded, no task needed.
                        partTasks.remove(partKey);
                        this.completedCount++;
                    }
                }
            }

            if (this.document.getPageGroups().size() != this.completedCount) {
                this.document.getResourceStatus().setResourcesAvailable(false);

            }
        }
    }

    /**
     * Break dependencies between the part requested and the overall graph and insert the part at the head of the linked list.
     *
     * @param page the page whose part is requested
     */
    public void requestPage(Page page) {
        if (page != null) {
            String partKey = page.getPartId();

            // Pages that are already available need nothing, so no reordering happens for them.
            if (!page.getLoadTracker().hasResources()) {
                if (currentTask != null && !TextUtils.isEmpty(partKey)) {
                    DownloadUrlTask task = (DownloadUrlTask) partTasks.get(partKey);
                    if (task != null) {
                        // This moves the requested part's task to the head of the current download
                        // chain. Nothing happens if no task is being followed or the part has no
                        // registered task.
                        currentTask.setPlayBackHead(task);
                    }
                }
            }
        }
    }

    /**
     * Compute the global progress.
     *
     * @param task           the task reporting progress
     * @param globalProgress the progress reported by the task
     * @return the global progress, or -1 if the task is cancelled or the progress is not simple
     */
    public int computeProgress(Task<?, ?, ?> task, GlobalProgress globalProgress) {
        final double progressWeight = task.getProgressWeight();
        if (!task.isCancelled() && globalProgress.getProgress() instanceof SimpleProgress) {
            double allProgress;
            double globalProgressDouble = globalProgress.getGlobalProgress();
            final int size = globalProgress.size();
            final double partProgress = ((SimpleProgress) globalProgress.getProgress()).getProgress().intValue();
            // Integer division, so the step is a truncated share of 100: with 3 parts it is 33,
            // with 7 it is 14. A size of 0 throws ArithmeticException here.
            final int step = 100 / size;
            // Finished parts count a whole step each and the running part adds its weighted share.
            // With 4 parts, 2 done, a weight of 1 and the part at 50, this gives 50 * 1 / 4 + 2 *
            // 25 = 62.5.
            allProgress = partProgress * progressWeight / size + globalProgressDouble * step;

            // Round to the nearest integer, capped at 100
            return (int) Math.min(100, allProgress + 0.5);
        }
        return -1;
    }

    /**
     * Sets the download progress on every page of a part.
     *
     * @param partKey      the id of the part.
     * @param partProgress the progress of the part.
     */
    public void updatePartProgress(final String partKey,
                                   final double partProgress) {

        if (!TextUtils.isEmpty(partKey)) {
            List<Page> pages = this.document.getPageGroup(partKey);

            if (pages != null) {
                for (Page page : pages) {
                    page.getLoadTracker().setResourceProgress((int) partProgress);
                }
            }
        }
    }

    public void addProgressListener(PartProgressListener listener) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(PartProgressListener listener) {
        progressListeners.remove(listener);
    }
}
