/*
 * Turns a batch of stored event files into one JSON upload payload. The constructor parses each
 * file, rewrites its tracked_at with TimestampConverter against the session start, and records
 * whether any event is user scoped or a move to background. toJson then wraps the events with the
 * context and, when needed, the user JSON.
 */
package io.repro.android.upload;

import io.repro.android.ErrorLogger;
import io.repro.android.FileUtil;
import io.repro.android.ReproLogger;
import io.repro.android.SessionContext;
import io.repro.android.util.TimestampConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventChunk {
    private JSONArray events = new JSONArray();
    private JSONObject context;

    /**
     * Any one of these events makes the payload include the user object.
     */
    private static final Set<String> userScopedEvents = new HashSet<String>() {{
        add("___repro___move_to_foreground");
        add("___repro___set_user_profile");
    }};

    // Data for chunk management.
    private boolean includesUser = false;
    /**
     * Read by the uploader to decide whether this chunk ends the upload loop.
     */
    boolean hasMoveToBackground = false;

    EventChunk(File[] eventFiles, JSONObject context, long sessionStartMs) {
        this.context = context;

        for (File file : eventFiles) {
            try {
                JSONObject event = FileUtil.readJson(new FileInputStream(file));

                // An unreadable file is deleted so that it is not picked up again on the next
                // pass.
                if (event == null) {
                    ReproLogger.debug("EventChunk: failed to load json from event file.");
                    FileUtil.delete(file);
                    continue;
                }

                // Convert timestamp.
                String timestamp = TimestampConverter.convert(event.getString("tracked_at"), sessionStartMs);
                event.put("tracked_at", timestamp);

                // Aggregate flags for chunk management.
                String eventName = event.getString("name");
                if (!includesUser) includesUser = userScopedEvents.contains(eventName);
                if (!hasMoveToBackground) hasMoveToBackground = eventName.equals("___repro___move_to_background");

                events.put(event);
            } catch (FileNotFoundException e) {
                // A file that cannot be opened is only reported, not deleted, so a later pass can
                // try it again.
                ErrorLogger.report("EventFileUtil: Failed to load an event file.", e);
            } catch (JSONException | NullPointerException e) {
                // A file with bad JSON or without name or tracked_at is deleted. Its event is
                // dropped, because events.put is only reached after every step succeeds.
                ReproLogger.debug("EventFileUtil: Failed to get data from json.", e);
                FileUtil.delete(file);
            }
        }
    }

    /**
     * Returns null if building the object throws JSONException, and the uploader treats that as a
     * failed upload.
     */
    JSONObject toJson() {
        try {
            JSONObject payload = new JSONObject() {{
               put("context", context);
               put("events", events);
               if (includesUser) {
                   put("user", SessionContext.userJson());
               }
            }};

            return payload;
        } catch (JSONException e) {
            ErrorLogger.report("Failed to build event chunk json.", e);
        }

        return null;
    }
}
