/*
 * Serializable snapshot of a reading session: document path, glasspane bar names, per-element
 * layout states keyed by id, and a start timestamp.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.model.layoutelements.states.LayoutState;

import java.io.Serializable;
import java.util.HashMap;

public class ReaderSessionState implements Serializable {
    /**
     * Fixed serial version. Changing it, or the field types, stops previously serialized states
     * from being read back.
     */
    private static final long serialVersionUID = 2446526449534945206L;

    private String _docPath;

    private HashMap<String, LayoutState> _leStates = new HashMap<String, LayoutState>();

    private String[] _glasspaneBars = null;

    /**
     * -1 marks that no start time has been set.
     */
    private long _sessionStartTimestamp = -1;

    public void setGlasspaneBars(String[] glasspaneBars) {
        _glasspaneBars = glasspaneBars;
    }

    /**
     * Null states are skipped, so this never clears an existing entry. A repeated id replaces the
     * earlier state.
     */
    public void putLayoutElementState(String id, LayoutState state) {
        if (state != null) {
            _leStates.put(id, state);
        }
    }

    /**
     * @return the docPath
     */
    public String getDocPath() {
        return _docPath;
    }

    /**
     * @return the _glasspaneBars
     */
    public String[] getGlasspaneBars() {
        return _glasspaneBars;
    }

    /**
     * @return the _leStates
     */
    public HashMap<String, LayoutState> getLayoutElementStates() {
        // Returns the live map, so changes made through it alter this state.
        return _leStates;
    }

    /**
     * @return the _sessionStartTimestamp
     */
    public long getSessionStartTimestamp() {
        return _sessionStartTimestamp;
    }

    /**
     * @param docPath the docPath to set
     */
    public void setDocPath(String docPath) {
        _docPath = docPath;
    }

    /**
     * @param sessionStartTimestamp the _sessionStartTimestamp to set
     */
    public void setSessionStartTimestamp(long sessionStartTimestamp) {
        _sessionStartTimestamp = sessionStartTimestamp;
    }

}
