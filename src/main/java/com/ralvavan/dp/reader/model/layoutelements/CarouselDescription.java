package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;

import java.util.ArrayList;
import java.util.List;

/**
 * CarouselLayout description.
 */
public class CarouselDescription extends MediaDescription {

    private static final long serialVersionUID = -6746802622771589806L;

    /**
     * Contains list of FileSource path.
     */
    private List<FileSource> _fileSources = new ArrayList<FileSource>();

    /**
     * Contains list of FileSource paths, built lazily.
     */
    private List<String> _filePaths;

    /**
     * Direction
     */
    private int _direction = -7;

    /**
     * Step size
     */
    private float _scrollStepSize = -1f;

    /**
     * Indicator style
     */
    private int _indicatorStyle = 0;

    /**
     * Animation frame rate
     */
    private float _animationFrameRate = 1 / 24.0f;

    public CarouselDescription() {
    }

    public void addFileSource(FileSource fileSource) {
        _fileSources.add(fileSource);
    }

    /**
     * Retrieves a list of paths corresponding to fileSources.
     * 
     * @return the file paths
     */
    public List<String> getFilePaths() {
        // Paths are built once on first call; file sources added afterwards do not appear in the
        // cached list.
        if (_filePaths == null) {
            _filePaths = new ArrayList<String>();

            for (FileSource fs : _fileSources) {
                _filePaths.add(fs.getAbsoluteFilePath());
            }
        }

        return _filePaths;
    }

    /**
     * @return the _animationFrameRate
     */
    public float getAnimationFrameRate() {
        return _animationFrameRate;
    }

    /**
     * @return the _direction
     */
    public int getDirection() {
        return _direction;
    }

    /**
     * @return the _fileSources
     */
    public List<FileSource> getFileSources() {
        return _fileSources;
    }

    /**
     * @return the _indicatorStyle
     */
    public int getIndicatorStyle() {
        return _indicatorStyle;
    }

    /**
     * @return the _scrollStepSize
     */
    public float getScrollStepSize() {
        return _scrollStepSize;
    }

    /**
     * @param _animationFrameRate
     *            the animationFrameRate to set
     */
    public void setAnimationFrameRate(float _animationFrameRate) {
        this._animationFrameRate = _animationFrameRate;
    }

    /**
     * @param _direction
     *            the direction to set
     */
    public void setDirection(int _direction) {
        this._direction = _direction;
    }

    /**
     * @param indicatorStyle
     *            the indicatorStyle to set
     */
    public void setIndicatorStyle(int indicatorStyle) {
        this._indicatorStyle = indicatorStyle;
    }

    /**
     * @param scrollStepSize
     *            the scrollStepSize to set
     */
    public void setScrollStepSize(float scrollStepSize) {
        this._scrollStepSize = scrollStepSize;
    }
}
