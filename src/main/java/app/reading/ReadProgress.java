/*
 * Records where a reader is in an issue: issue and source ids, start time, a location, a cross
 * location string, a progress value and a server time offset. It and its nested location class
 * implement Serializable, so the whole object can be serialized together.
 */
package app.reading;

import app.time.TimeUtils;

import java.io.Serializable;

/**
 * Class used to store all variables for reading progression
 */
public class ReadProgress implements Serializable {

    public static class ReadLocation implements Serializable {
        public String _location;
        public String _reader;
        public String _type;
    }

    private String _issueId;
    private String _sourceId;
    private long _readStart;
    private ReadLocation _location;
    private String _crossLocation;
    private float _progress;
    private long _serverTimeOffset;

    /**
     * Updates only the position part; ids, start time and offset keep their values.
     */
    public void setPosition(ReadLocation location, String crossLocation, float progress)
    {
        _location = location;
        _crossLocation = crossLocation;
        _progress = progress;
    }

    /**
     * Sets everything except progress, which keeps its previous value, 0 on a new object.
     */
    public void setReadInfo(String issueId, String sourceId, long readStart,
                            long serverTimeOffset, ReadLocation location, String crossLocation)
    {
        _issueId = issueId;
        _sourceId = sourceId;
        _readStart = readStart;
        _location = location;
        _crossLocation = crossLocation;

        _serverTimeOffset = serverTimeOffset;
    }

    public String getCrossLocation() {
        return _crossLocation;
    }

    public String getIssueId() {
        return _issueId;
    }

    public ReadLocation getLocation() {
        return _location;
    }

    public float getProgress() {
        return _progress;
    }

    public long getReadStart() {
        return _readStart;
    }

    public String getSourceId() {
        return _sourceId;
    }

    /**
     * Updates the server time offset
     */
    public void applyServerTimeOffset() {
        // Overwrites the stored offset with what TimeUtils.secondsFromNow returns for it, so each
        // call feeds the previous result back in.
        _serverTimeOffset = TimeUtils.secondsFromNow(_serverTimeOffset);
    }
}
