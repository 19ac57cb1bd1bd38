/*
 * Holds the settings a media element is played with: its file source, caption, autoplay with a
 * start delay, looping and an output channel, plus an activity id, name and description with an
 * on/off flag for them. Values are stored exactly as set; nothing is validated or derived from
 * another field.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class MediaDescription extends LayoutElementDescription {
    /**
     * Fixed serialization version; changing it stops earlier serialized instances from being read
     * back.
     */
    private static final long serialVersionUID = 1L;

    private FileSource _fileSource;

    private String _cacheDirPath;

    private boolean _autoPlay = false;

    private boolean _loop = false;

    private long _autoPlayDelay = 0;

    /**
     * -1 until setChannel assigns one; getChannel and setChannel override the base class's
     * accessors, so callers going through LayoutElementDescription see this value.
     */
    private int _channel = -1;

    /**
     * Protected so subclasses can fill these directly as well as through the setters.
     */
    protected String _activityId;
    protected String _activityName;
    protected String _activityDescription;
    protected boolean _tincanActivated;

    private String _caption;

    private long _duration;

    public void setLoop(boolean loop) {
        _loop = loop;
    }

    public void setTincanActivated(boolean isActivated) {
        _tincanActivated = isActivated;
    }

    public String getActivityDescription() {
        return _activityDescription;
    }

    public String getActivityId() {
        return _activityId;
    }

    public String getActivityName() {
        return _activityName;
    }

    @Override
    public int getChannel() {
        return _channel;
    }

    public long getAutoPlayDelay() {
        return _autoPlayDelay;
    }

    public String getCaption() {
        return _caption;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public boolean isLoop() {
        return _loop;
    }

    public boolean isTincanActivated() {
        return _tincanActivated;
    }

    @Override
    public void setChannel(int channelNumber) {
        _channel = channelNumber;
    }

    public void setActivityDescription(String activityDescription) {
        this._activityDescription = activityDescription;
    }

    public void setActivityId(String activityId) {
        this._activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this._activityName = activityName;
    }

    public void setAutoPlay(boolean autoPlay) {
        _autoPlay = autoPlay;
    }

    public void setAutoPlayDelay(long autoPlayDelay) {
        _autoPlayDelay = autoPlayDelay;
    }

    public void setCacheDirPath(String cacheDirPath) {
        _cacheDirPath = cacheDirPath;
    }

    public void setCaption(String caption) {
        _caption = caption;
    }

    public void setDuration(long duration) {
        _duration = duration;
    }

    public void setFileSource(FileSource fileSource) {
        _fileSource = fileSource;
    }
}
