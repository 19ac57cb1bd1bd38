/*
 * Process-wide map from session id to that session's EventChunkUploader. Every access synchronizes
 * on the class, so threads see one consistent map. A second put for the same session replaces the
 * first.
 */
package io.repro.android.upload;

import java.util.HashMap;
import java.util.Map;

public class UploaderRegistry {
    private static final Map<String, EventChunkUploader> uploaders = new HashMap<>();

    public static synchronized EventChunkUploader getUploader(String sessionId) {
        return uploaders.get(sessionId);
    }

    public static synchronized void putUploader(String sessionId, EventChunkUploader uploader) {
        uploaders.put(sessionId, uploader);
    }

    public static synchronized void removeUploader(String sessionId) {
        uploaders.remove(sessionId);
    }
}
