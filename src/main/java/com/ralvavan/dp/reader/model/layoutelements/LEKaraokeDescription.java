/*
 * Describes a karaoke element on a paged layout: audio tracks, auto-play settings, a word-timing
 * file with highlight times, and a channel. setCurrentVersion records the version and marks it
 * managed only when it matches an entry in supportedVersions, which holds just "2.0".
 * HighlightDetails and HighlightTime are inner classes, so callers get them from the create
 * methods. Those methods return new objects without adding them to any list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Rect;

import com.ralvavan.dp.reader.model.FileSource;

import java.util.ArrayList;
import java.util.List;

public class LEKaraokeDescription extends PagedLayoutDescription {

    private static final long serialVersionUID = 1L;

    private static final String[] supportedVersions = {"2.0"};

    private String _currentVersion;
    private String _cacheDirPath;

    private boolean _pdfAudioCompatEnabled;

    private boolean _isAutoPlay;
    private List<FileSource> _audioTracks = new ArrayList<FileSource>();
    private int _channel;

    private String _wordTimingPath;
    private int _wordTimingDuration;
    private List<HighlightTime> _highlightTimes = new ArrayList<HighlightTime>();
    private long _autoPlayDelay = 0;

    public LEKaraokeDescription() {

    }

    /**
     * Uses an exact, case-sensitive match, so null, "2" or "2.0.0" all return false.
     */
    public boolean isSupportedVersion(String version) {
        boolean res = false;
        for (String current : supportedVersions) {
            if (current.equals(version))
                res = true;
        }
        return res;
    }

    public void setCurrentVersion(String currentVersion) {
        _currentVersion = currentVersion;
        // Passes the check result to the parent's setVersionManaged. An unsupported version such
        // as "1.0" is still stored but is flagged as unmanaged.
        setVersionManaged(isSupportedVersion(currentVersion));
    }

    public void addAudioTrack(FileSource audioTrack) {
        _audioTracks.add(audioTrack);
    }

    public HighlightDetails createHighlightDetails() {
        return new HighlightDetails();
    }

    /**
     * The new HighlightTime is not added to _highlightTimes; add it through getHighlightTimes().
     */
    public HighlightTime createHighlightTime(int start, int end) {
        return new HighlightTime(start, end);
    }

    public void setPdfAudioCompatEnabled(boolean pdfAudioCompatEnabled) {
        _pdfAudioCompatEnabled = pdfAudioCompatEnabled;
    }

    /**
     * Returns the live list, which addAudioTrack appends to in call order.
     */
    public List<FileSource> getAudioTracks() {
        return _audioTracks;
    }

    public long getAutoPlayDelay() {
        return _autoPlayDelay;
    }

    public List<HighlightTime> getHighlightTimes() {
        return _highlightTimes;
    }

    public boolean isAutoPlay() {
        return _isAutoPlay;
    }

    @Override
    public void setChannel(int channel) {
        // Stores the channel in this class's own field without calling the parent's setter.
        _channel = channel;
    }

    public boolean isPdfAudioCompatEnabled() {
        return _pdfAudioCompatEnabled;
    }

    public void setAutoPlay(boolean autoPlay) {
        _isAutoPlay = autoPlay;
    }

    public void setCacheDirPath(String cacheDirPath) {
        _cacheDirPath = cacheDirPath;
    }

    public void setWordTimingPath(String wordTimingPath) {
        _wordTimingPath = wordTimingPath;
    }

    @Override
    public int getChannel() {
        return _channel;
    }

    public class HighlightDetails {
        private int startIndex = 0;
        private int endIndex = 0;
        private int lineIndex = 0;
        /**
         * Each details object owns one Rect. setBounds writes into it in place, so a Rect obtained
         * earlier from getBounds sees the new values.
         */
        private Rect bounds = new Rect();
        /**
         * Both offsets start at -1, while the indices start at 0.
         */
        private int startOffset = -1;
        private int wordIndex = 0;
        private int endOffset = -1;
        private boolean selected;

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public int getLineIndex() {
            return lineIndex;
        }

        public Rect getBounds() {
            return bounds;
        }

        public int getStartOffset() {
            return startOffset;
        }

        public int getWordIndex() {
            return wordIndex;
        }

        public int getEndOffset() {
            return endOffset;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        public void setLineIndex(int lineIndex) {
            this.lineIndex = lineIndex;
        }

        public void setBounds(int left, int top, int right, int bottom) {
            this.bounds.set(left, top, right, bottom);
        }

        public void setStartOffset(int startOffset) {
            this.startOffset = startOffset;
        }

        public void setWordIndex(int wordIndex) {
            this.wordIndex = wordIndex;
        }

        public void setEndOffset(int endOffset) {
            this.endOffset = endOffset;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public class HighlightTime {
        private int start;
        private int end;

        public HighlightTime(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    /** The audio track playing: -1 while none is chosen. */
    private int currentTrackIndex = -1;

    public void setCurrentTrackIndex(int currentTrackIndex) {
        this.currentTrackIndex = currentTrackIndex;
    }

    /** Highlights follow the reader's taps instead of the audio timing: no parser sets it. */
    private boolean touchSelectionEnabled;

    public boolean isTouchSelectionEnabled() {
        return touchSelectionEnabled;
    }
}
