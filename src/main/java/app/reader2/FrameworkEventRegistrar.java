/*
 * Constructing it sets the framework event log's global level to error.
 */
package app.reader2;

import com.ralvavan.framework.event.EventLog;

class FrameworkEventRegistrar {
    FrameworkEventRegistrar() {
        EventLog.setGlobalLevel(EventLog.LEVEL_ERROR);
    }
}
