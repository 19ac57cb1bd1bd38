/*
 * Describes an image element: its file and thumbnail sources, captions, descriptive data such as
 * title, author and date, display flags, pan-and-zoom sizing, and an optional Ken Burns animation
 * held in the inner KenBurnsDescription. clone goes past the parent's copy by cloning the two
 * sources, the relative content rectangle and the Ken Burns description. getPzRect turns the real
 * image size and the pan-zoom maximum width into a downscaled bounding box. Rectangles are stored
 * as Constants.Rect with origin and size, and are handed out as new RectF objects with edges.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class LEImageDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private FileSource _fileSource;
    private FileSource _thumbSource;
    private String _caption;
    private String _fullScreenCaption;
    private String _htmlCaption;
    private boolean _isFullScreen;
    private boolean _isShowedCaption = false;
    private boolean _isShowedCaptionFullScreen = false;
    private int _cellBackgroundColor;
    private boolean _isBackgroundEnrichment;
    private String _dataTitle;
    private String _dataDescription;
    private String _dataAuthor;
    private String _displayName;
    private Date _dataDate;
    private int _galleryScale;
    /**
     * Stored as origin plus size. getRelContentRectF converts it to left, top, right and bottom
     * edges.
     */
    private Constants.Rect _relContentRect;
    private boolean _isButton = false;
    private KenBurnsDescription _kenBurnsDescription;
    private boolean _isPanZoom = false;
    private boolean _isTransparentInLayout;
    private boolean _isShowPageControl;
    private boolean _isUserInteractionEnabled;

    private String _filePath;
    private String _fileName;

    // Pan zoom info
    private int _pzRealWidth;
    private int _pzRealHeight;
    private int _pzMaxWidth;
    private int _pzTileWidth;
    /**
     * Both formats default to jpg. Their setters only replace the value with jpg, jpeg or png.
     */
    private String _pzImageFormat = "jpg";
    private String _pzReelImageFormat = "jpg";
    private String _tilesExtension;

    public LEImageDescription() {
    }

    /**
     * Joins folder and file with the platform separator; on Android, "portrait" and "a.jpg" give
     * "portrait/a.jpg". The FileSource fields are not touched.
     */
    @Deprecated
    public void setFile(final String orientationFolder, final String file) {

        _fileName = file;
        _filePath = orientationFolder + File.separator + file;

    }

    /**
     * The first source wins: once _fileSource is set, later calls leave it unchanged. A null
     * argument while it is unset keeps it null.
     */
    public void setDefaultFileSource(FileSource source) {
        if (_fileSource == null)
            _fileSource = source;
    }

    /**
     * How is generated the pan&zoom images (jpg, png)
     */
    public void setPzImageFormat(String format) {
        // Accepts only the exact lowercase strings jpg, jpeg and png. Anything else, such as "PNG"
        // or "gif", is ignored and the previous format stays. A null format throws
        // NullPointerException from contentEquals.
        if ((format.contentEquals("jpg")) || (format.contentEquals("jpeg"))
                || (format.contentEquals("png")))
            _pzImageFormat = format;
    }

    @Override
    public void fillProperties(Map<String, Object> props) {
        super.fillProperties(props);

        // Adds the file source's absolute path, or the literal string "null" when no source is
        // set, on top of the parent's properties.
        props.put("fileSource", (_fileSource != null) ? _fileSource.getAbsoluteFilePath() : "null");
    }

    /**
     * How is generated the reel pan&zoom images (jpg, png)
     */
    public void setPzReelImageFormat(String format) {
        // Applies the same filter as setPzImageFormat, but to the reel format.
        if ((format.contentEquals("jpg")) || (format.contentEquals("jpeg"))
                || (format.contentEquals("png")))
            _pzReelImageFormat = format;
    }

    @Override
    public Object clone() {

        LEImageDescription obj = (LEImageDescription) super.clone();
        obj._uniqueId = this._uniqueId;

        // The four reference fields are cloned one by one so the copy does not share them. Every
        // other reference, including the strings and the mutable Date, stays shared with the
        // original.
        obj._fileSource = (this._fileSource != null) ? (FileSource) this._fileSource.clone() : null;
        obj._thumbSource = (this._thumbSource != null) ? (FileSource) this._thumbSource.clone() : null;
        obj._relContentRect = (this._relContentRect != null) ? (Constants.Rect) this._relContentRect
                .clone() : null;
        obj._kenBurnsDescription = (this._kenBurnsDescription != null) ? (KenBurnsDescription) this._kenBurnsDescription
                .clone() : null;

        return obj;
    }

    @SuppressLint("SimpleDateFormat")
    public int getDataYear() {

        // Get year on 4 digit
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        // Builds a new formatter on each call, which formats the year in the default time zone and
        // parses it back to an int. _dataDate must be set before calling.
        int dataYear = Integer.parseInt(sdf.format(_dataDate));

        return dataYear;
    }

    /**
     * Landscape example: a 4000x3000 image with maximum 2048 has ratio 1.33 and scale 2048/4000 =
     * 0.512, giving 2048x1536. Portrait example: 1000x3000 with maximum 2048 gives scale 0.683 and
     * 683x2048. A square image takes the landscape branch, and an image already within the maximum
     * keeps scale 1.
     */
    public Rect getPzRect() {

        // With a zero height the ratio is infinite, or NaN when both sizes are zero. NaN fails
        // both tests below, so scale stays 1.
        float ratioImg = (float) _pzRealWidth / (float) _pzRealHeight;
        float ratioCase = 1;
        float scale = 1;
        if (ratioImg < ratioCase) {
            // Portrait
            if (_pzMaxWidth < _pzRealHeight) {
                // Portrait images are scaled by height, so the taller side ends up at _pzMaxWidth.
                // The test compares against the height.
                scale = (float) _pzMaxWidth / (float) _pzRealHeight;
            }
        } else if (ratioImg >= ratioCase) {
            // Landscape
            if (_pzMaxWidth < _pzRealWidth) {
                scale = (float) _pzMaxWidth / (float) _pzRealWidth;
            }
        }

        // Adding 0.5 before the int cast rounds to the nearest pixel, with halves going up,
        // because these sizes are non-negative.
        int height = (int) (_pzRealHeight * scale + 0.5f);
        int width = (int) (_pzRealWidth * scale + 0.5f);

        return new Rect(0, 0, width, height);
    }

    /**
     * Builds a new RectF on each call, taking the edges from origin plus size. Returns null when
     * no rectangle is set.
     */
    public RectF getRelContentRectF() {
        if (_relContentRect != null) {
            return new RectF((float) _relContentRect.origin.x, (float) _relContentRect.origin.y,
                    (float) (_relContentRect.origin.x + _relContentRect.size.width),
                    (float) (_relContentRect.origin.y + _relContentRect.size.height));
        }
        return null;
    }

    public String getTilesExtension() {
        return _tilesExtension;
    }

    public void setBackgroundEnrichment(boolean backgroundEnrichment) {
        _isBackgroundEnrichment = backgroundEnrichment;
    }

    public boolean isBackgroundEnrichment() {
        return _isBackgroundEnrichment;
    }

    public boolean isButton() {
        return _isButton;
    }

    public boolean isFullScreen() {
        return _isFullScreen;
    }

    public boolean isPanZoom() {
        return _isPanZoom;
    }

    public boolean isShowedCaption() {
        return _isShowedCaption;
    }

    public boolean isShowedCaptionFullScreen() {
        return _isShowedCaptionFullScreen;
    }

    public boolean isTransparentInLayout() {
        return _isTransparentInLayout;
    }

    public void setCaption(String caption) {
        _caption = caption;
    }

    public void setCellBackgroundColor(int cellBackgroundColor) {
        _cellBackgroundColor = cellBackgroundColor;
    }

    @Override
    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public void setDataAuthor(String dataAuthor) {
        _dataAuthor = dataAuthor;
    }

    public void setDataDate(Date dataDate) {
        _dataDate = dataDate;
    }

    public void setDataDescription(String dataDescription) {
        _dataDescription = dataDescription;
    }

    public void setDataTitle(String dataTitle) {
        _dataTitle = dataTitle;
    }

    public void setFullScreen(boolean isFullScreen) {
        _isFullScreen = isFullScreen;
    }

    public void setFullScreenCaption(String fullScreenCaption) {
        _fullScreenCaption = fullScreenCaption;
    }

    public void setGalleryScale(int galleryScale) {
        _galleryScale = galleryScale;
    }

    public void setHtmlCaption(String htmlCaption) {
        _htmlCaption = htmlCaption;
    }

    public void setButton(boolean isButton) {
        _isButton = isButton;
    }

    public void setKenBurnsDescription(KenBurnsDescription kenBurnsDescription) {
        _kenBurnsDescription = kenBurnsDescription;
    }

    public void setPzMaxWidth(int maxWidth) {
        _pzMaxWidth = maxWidth;
    }

    public void setPzRealHeight(int realHeight) {
        _pzRealHeight = realHeight;
    }

    public void setPzRealWidth(int realWidth) {
        _pzRealWidth = realWidth;
    }

    public void setPzTileWidth(int tileWidth) {
        _pzTileWidth = tileWidth;
    }

    public String getCaption() {
        return _caption;
    }

    public void setPanZoom(boolean isPanZoom) {
        _isPanZoom = isPanZoom;
    }

    /**
     * A null argument leaves the current rectangle in place, whereas setRelContentRect stores
     * null.
     */
    public void setRelContentRectF(RectF relContentRect) {
        if (relContentRect != null) {
            this._relContentRect = new Constants.Rect(relContentRect.left, relContentRect.top,
                    relContentRect.right - relContentRect.left, relContentRect.bottom
                    - relContentRect.top);
        }
    }

    public int getCellBackgroundColor() {
        return _cellBackgroundColor;
    }

    public void setRelContentRect(Constants.Rect relContentRect) {
        _relContentRect = relContentRect;
    }

    public String getDataAuthor() {
        return _dataAuthor;
    }

    public void setShowedCaption(boolean isShowedCaption) {
        _isShowedCaption = isShowedCaption;
    }

    public void setShowedCaptionFullScreen(boolean _isShowedCaptionFullScreen) {
        this._isShowedCaptionFullScreen = _isShowedCaptionFullScreen;
    }

    public Date getDataDate() {
        return _dataDate;
    }

    public void setThumbSource(FileSource thumbSource) {
        _thumbSource = thumbSource;
    }

    @Override
    public String getDisplayName() {
        return _displayName;
    }

    public void setTilesExtension(String tilesExtension) {
        this._tilesExtension = tilesExtension;
    }

    public String getDataTitle() {
        return _dataTitle;
    }

    public void setTransparentInLayout(boolean _isTransparentInLayout) {
        this._isTransparentInLayout = _isTransparentInLayout;
    }

    @Deprecated
    public String getFileName() {
        return _fileName;
    }

    @Deprecated
    public String getFilePath() {
        return _filePath;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public String getFullScreenCaption() {
        return _fullScreenCaption;
    }

    /**
     * Widens the stored int scale to float.
     */
    public float getGalleryScale() {
        return _galleryScale;
    }

    public String getHtmlCaption() {
        return _htmlCaption;
    }

    public KenBurnsDescription getKenBurnsDescription() {
        return _kenBurnsDescription;
    }

    public String getPzReelImageFormat() {
        return _pzReelImageFormat;
    }

    /**
     * Format of the pan&zoom tiles (jpg, jpeg or png).
     */
    public String getImageFormat() {
        return _pzImageFormat;
    }

    public int getPzTileWidth() {
        return _pzTileWidth;
    }

    public FileSource getThumbSource() {
        return _thumbSource;
    }

    /**
     * Holds the Ken Burns settings: timing, curve and mode, plus start and end frames. The frames
     * are given both as relative RectF values and as absolute rectangles stored in origin-and-size
     * form.
     */
    public class KenBurnsDescription implements Cloneable, Serializable {

        private static final long serialVersionUID = -5893909699767738728L;

        private float _kenBurnsAmplitude;
        private float _kenBurnsDuration;
        private float _kenBurnsDelay;
        private String _kenBurnsCurve;
        private String _kenBurnsMode;
        private RectF _kenBurnsRelStartFrame = null;
        private RectF _kenBurnsRelEndFrame = null;
        private Constants.Rect _kenBurnsAbsStartFrame;
        private Constants.Rect _kenBurnsAbsEndFrame;

        @Override
        public Object clone() {

            Object obj = null;
            try {
                obj = super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            KenBurnsDescription obj2 = (KenBurnsDescription) obj;
            // After the shallow super.clone, only the absolute frames are cloned. The relative
            // RectF frames and the strings remain shared with the original.
            obj2._kenBurnsAbsStartFrame = (this._kenBurnsAbsStartFrame != null) ? (Constants.Rect) this._kenBurnsAbsStartFrame
                    .clone() : null;
            obj2._kenBurnsAbsEndFrame = (this._kenBurnsAbsEndFrame != null) ? (Constants.Rect) this._kenBurnsAbsEndFrame
                    .clone() : null;

            return obj;
        }

        /**
         * Returns a new RectF built from the stored frame, so changing it does not change this
         * description. Returns null when the frame is unset.
         */
        public RectF getAbsEndFrame() {
            if (_kenBurnsAbsEndFrame != null) {
                return new RectF((float) _kenBurnsAbsEndFrame.origin.x,
                        (float) _kenBurnsAbsEndFrame.origin.y,
                        (float) (_kenBurnsAbsEndFrame.origin.x + _kenBurnsAbsEndFrame.size.width),
                        (float) (_kenBurnsAbsEndFrame.origin.y + _kenBurnsAbsEndFrame.size.height));
            }
            return null;
        }

        /**
         * Uses the same conversion as getAbsEndFrame, but for the start frame.
         */
        public RectF getAbsStartFrame() {
            if (_kenBurnsAbsStartFrame != null) {
                return new RectF((float) _kenBurnsAbsStartFrame.origin.x,
                        (float) _kenBurnsAbsStartFrame.origin.y,
                        (float) (_kenBurnsAbsStartFrame.origin.x + _kenBurnsAbsStartFrame.size.width),
                        (float) (_kenBurnsAbsStartFrame.origin.y + _kenBurnsAbsStartFrame.size.height));
            }
            return null;
        }

        public float getAmplitude() {
            return _kenBurnsAmplitude;
        }

        public String getCurve() {
            return _kenBurnsCurve;
        }

        public float getDelay() {
            return _kenBurnsDelay;
        }

        public float getDuration() {
            return _kenBurnsDuration;
        }

        /**
         * A mode string that contains "fit" anywhere, such as "aspectFit", or that equals exactly
         * "1101" gives 1101. A null mode, "fill", "1100" or any other string gives 1100. The check
         * is case-sensitive, so "Fit" gives 1100.
         */
        public int getModeCode() {
            int modeCode;

            // 1101 = fit mode, 1100 = fill mode
            if ((_kenBurnsMode != null)
                    && ((_kenBurnsMode.contains("fit")) || (_kenBurnsMode.contentEquals("1101"))))
                modeCode = 1101;
            else
                modeCode = 1100;

            return modeCode;
        }

        public RectF getRelEndFrame() {
            return _kenBurnsRelEndFrame;
        }

        public RectF getRelStartFrame() {
            return _kenBurnsRelStartFrame;
        }

        public void setAmplitude(float amplitude) {
            _kenBurnsAmplitude = amplitude;
        }

        public void setCurve(String curve) {
            _kenBurnsCurve = curve;
        }

        public void setDelay(float delay) {
            _kenBurnsDelay = delay;
        }

        public void setDuration(float duration) {
            _kenBurnsDuration = duration;
        }

        /**
         * A null rect is ignored and the old frame is kept. Otherwise width is right minus left
         * and height is bottom minus top.
         */
        public void setAbsEndFrame(RectF rect) {
            if (rect != null) {
                this._kenBurnsAbsEndFrame = new Constants.Rect(rect.left, rect.top, rect.right
                        - rect.left, rect.bottom - rect.top);
            }
        }

        public void setMode(String mode) {
            _kenBurnsMode = mode;
        }

        public void setRelEndFrame(RectF rect) {
            _kenBurnsRelEndFrame = rect;
        }

        public void setRelStartFrame(RectF rect) {
            _kenBurnsRelStartFrame = rect;
        }

        /**
         * Follows the same null rule and conversion as setAbsEndFrame.
         */
        public void setAbsStartFrame(RectF rect) {
            if (rect != null) {
                this._kenBurnsAbsStartFrame = new Constants.Rect(rect.left, rect.top, rect.right
                        - rect.left, rect.bottom - rect.top);
            }
        }

    }

    // A page backdrop has no animation and is not preloaded.
    private int animationType;
    /**
     * Preloading is on unless setPreloadEnabled(false) is called.
     */
    private boolean preloadEnabled = true;

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    /** The image file is crypted, and image display disabled: no parser sets them. */
    private boolean encrypted;
    private boolean imageDisabled;

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isImageDisabled() {
        return imageDisabled;
    }
}
