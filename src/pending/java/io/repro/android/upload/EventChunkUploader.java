/*
 * Uploads a session's stored events to the events endpoint on a background executor at a fixed
 * interval. On each pass, the loop that start submits sleeps and stops on opt-out or a session
 * change. It then rewrites the context file, builds an EventChunk from the event files, and posts
 * it through a TimedRequest with a 15 second limit. handleResult decides whether to delete files
 * or stop the loop. The running flag, read and written under this object's monitor, is the loop's
 * only stop signal.
 */
package io.repro.android.upload;

import io.repro.android.FileUtil;
import io.repro.android.OptOutStatus;
import io.repro.android.ReproConfig;
import io.repro.android.ReproLogger;
import io.repro.android.SessionContext;
import io.repro.android.message.store.EventFileStore;
import io.repro.android.net.http.HttpRequest;
import io.repro.android.net.http.TimedRequest;
import io.repro.android.net.response.HttpResponse2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class EventChunkUploader {
    /**
     * A member variable to manage loop.
     */
    private boolean running = false;
    /**
     * Passed to EventChunk to convert event timestamps.
     */
    private long sessionStart;
    private String sessionId; // Session this uploader uploads events for.
    private File eventDir;
    /**
     * An interval between each check.
     */
    public int uploadIntervalMs;
    private final ExecutorService executor = FileUtil.newExecutor("io.repro.android.EventChunkUploader");

    /* Needed for retry */
    private int retryCount = 0;

    public EventChunkUploader(File dir,
                              int intervalMs,
                              long sessionStartMs,
                              String sessionId) {
        this.eventDir = dir;
        this.uploadIntervalMs = intervalMs;
        this.sessionStart = sessionStartMs;
        this.sessionId = sessionId;
    }

    /**
     * Maps the outcome to an UploadResult. DoNext keeps the files for a later pass, while
     * Succeeded and Failed both let the files be deleted.
     */
    private UploadResult upload(String payload) {
        HttpRequest request = buildRequest(payload);
        TimedRequest timedRequest = new TimedRequest();
        try {
            ReproLogger.debug("EventChunkUploader: start uploading.");
            HttpResponse2 response = timedRequest.performRequest(request, 15 * 1000);
            // A null response means the request was not sent (no network, interrupted thread,
            // unknown host or cancelled), so the same files are tried again.
            if (response == null) {
                ReproLogger.debug("EventChunkUploader: response is null");
                return UploadResult.DoNext;
            }

            int statusCode = response.getStatusCode();
            // Checked before the 4xx range, so a 429 is retried rather than treated as a failure.
            if (isRetryableStatus(statusCode)) {
                ReproLogger.debug("EventChunkUploader: failed to upload. will retry. status code: " + statusCode);
                return UploadResult.DoNext;
            }

            // success
            if (200 <= statusCode && statusCode < 300) {
                ReproLogger.debug("EventChunkUploader: succeeded to upload");
                return UploadResult.Succeeded;
            }

            // expected error
            if (400 <= statusCode && statusCode < 500) {
                ReproLogger.debug("EventChunkUploader: failed to upload. status code: " + statusCode);
                return UploadResult.Failed;
            }

            // unexpected status
            ReproLogger.debug("returned invalid status: " + statusCode);
            // Example: a 302 or a 100 ends up here and is retried.
            return UploadResult.DoNext;

        } catch (TimedRequest.RequestTimeoutException ex) {
            // RequestTimeoutException is an IOException, so this clause has to come first for
            // timeouts to be retried instead of dropping the files.
            ReproLogger.debug("EventChunkUploader: get timeout exception, will retry", ex);
            return UploadResult.DoNext;
        } catch (IOException | IllegalStateException ex) {
            ReproLogger.debug("EventChunkUploader: get unexpected error", ex);
            // Any other I/O or state error counts as a failed upload, so handleResult deletes the
            // chunk's files.
            return UploadResult.Failed;
        }
    }

    /**
     * shouldStop is true when the chunk held a move-to-background event.
     */
    private void handleResult(UploadResult result, boolean shouldStop, File[] eventFiles) {
        switch (result) {
            case Succeeded:
            case Failed:
                if (shouldStop) {
                    setRunning(false);
                    // Ends the session's uploads by removing the whole event directory, not just
                    // this chunk's files.
                    FileUtil.delete(eventDir);
                    return;
                }

                for (File f : eventFiles) {
                    FileUtil.delete(f);
                }
                break;
            case DoNext:
                // Without shouldStop, DoNext leaves the files in place and the loop tries them
                // again on its next pass.
                if (shouldStop) {
                    ReproLogger.debug("EventChunkUploader: retry count " + retryCount);
                    // Example: retryCount goes 0, 1, 2, 3 over the first three retries, and the
                    // fourth DoNext finds 3 and stops the loop. Nothing here resets the count.
                    if (retryCount <= 2) {
                        ReproLogger.debug("EventChunkUploader: will retry");
                        retryCount++;
                    } else {
                        ReproLogger.debug("EventChunkUploader: reached max retry count.");
                        setRunning(false);
                    }
                }
        }
    }

    private void writeContext(JSONObject context) {
        File contextFile = new File(eventDir, "context.json");

        // Only a context file that already exists is refreshed; this method never creates one.
        if (! contextFile.exists()) {
            ReproLogger.debug("EventChunkUploader: context json doesn't exist");
            return;
        }

        try {
            // Tried twice. If both writes fail, the old file stays, and the upload still sends the
            // in-memory context.
            io.repro.android.FileUtil.writeJson(context, contextFile, false);
        } catch (IOException e1) {
            ReproLogger.debug("EventChunkUploader: failed write context information to file for the first time.", e1);
            try {
                io.repro.android.FileUtil.writeJson(context, contextFile, false);
            } catch (IOException e2) {
                ReproLogger.debug("EventChunkUploader: failed write context information to file for the second time.", e1);
            }
        }
    }

    private boolean isRetryableStatus(int statusCode) {
        if (statusCode == 429) {
            // rate limit case
            return true;
        }

        if (500 <= statusCode && statusCode < 600) {
            // server error
            return true;
        }

        return false;
    }

    private HttpRequest buildRequest(String payload) {
        // The token goes in as extra headers and the JSON content type as headers, so on a shared
        // key the headers map wins.
        HttpRequest request = new HttpRequest.HttpRequestBuilder(HttpRequest.HttpMethod.POST, ReproConfig.endpoints.eventsUrl())
                    .setExtraHeaders(authHeaders())
                    .setHeaders(jsonHeaders())
                    .setBody(payload)
                    .build();
        return request;
    }

    private Map<String, String> authHeaders() {
        return new HashMap<String, String>(){{
            put("X-Repro-SDK-Token", ReproConfig.sdkToken());
        }};
    }

    private Map<String, String> jsonHeaders() {
        return new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }};
    }

    public synchronized void setRunning(boolean value) {
        running = value;
    }

    public synchronized boolean isRunning() {
            return running;
    }

    /**
     * Each call submits another loop task. running is set only once the task begins, so isRunning
     * can still read false right after start returns.
     */
    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                setRunning(true);

                while (isRunning()) {
                    try {
                        // Sleeps before the first upload, so nothing is sent until one interval
                        // has passed. An interrupt ends the loop.
                        Thread.sleep(uploadIntervalMs);
                    } catch (InterruptedException ex) {
                        ReproLogger.debug("EventChunkUploader: interrupted when waiting for next upload interval", ex);
                        setRunning(false);
                        return;
                    }

                    // stop because user opted out
                    if (! OptOutStatus.isTrackingAllowed()) {
                        ReproLogger.debug("EventChunkUploader: user opted out.");
                        setRunning(false);
                        return;
                    }

                    // stop because runs on another session
                    if (! sessionId.equals(ReproConfig.currentSessionId())) {
                        ReproLogger.debug("EventChunkUploader: runs on another session.");
                        setRunning(false);
                        return;
                    }

                    // prepare context json
                    JSONObject context = SessionContext.contextJson(sessionId);
                    writeContext(context); // does nothing when failed to write contextual information to file.

                    // prepare event files
                    File[] eventFiles = EventFileStore.listEventFiles(eventDir);
                    // With no files the loop keeps sleeping and checking. It stops only through
                    // the checks above or through handleResult.
                    if (eventFiles == null || eventFiles.length == 0) {
                        ReproLogger.debug("EventChunkUploader: there are no event files");
                        continue;
                    }

                    EventChunk chunk = new EventChunk(eventFiles, context, sessionStart);
                    JSONObject payload = chunk.toJson();
                    // A payload that could not be built is treated as Failed, so its files are
                    // deleted.
                    UploadResult result = payload != null ?
                            upload(payload.toString()) :
                            UploadResult.Failed;
                    handleResult(result, chunk.hasMoveToBackground, eventFiles);
                }

                // loop is finished.
                ReproLogger.debug("EventChunkUploader: finished all uploads");
            }
        });
    }

    enum UploadResult {
        Succeeded,
        Failed,
        DoNext
    }
}
