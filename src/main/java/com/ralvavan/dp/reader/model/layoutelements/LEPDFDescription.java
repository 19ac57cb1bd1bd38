/*
 * Describes a PDF-backed layout element. It holds the source file, the page to show (page 0 unless
 * set), an absolute and a relative source rectangle, and the PDF page size. It also holds
 * background image and thumbnail paths, the owning spread and a tiling flag. clone copies the two
 * source rectangles and the unique id, while the file source, page size and parent spread stay
 * shared with the original.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Spread;

public class LEPDFDescription extends LayoutElementDescription {

    private static final long serialVersionUID = -2789130308363614097L;

    private FileSource _fileSource;
    private String _backgroundImagePath;
    private String _backgroundThumbPath;
    private int _pageIndex = 0;
    private Constants.Rect _srcRect;
    private Constants.Rect _srcRectRelative;
    private Constants.Size _pdfPageSize;

    private Spread _parentSpread;

    private boolean _isTileOnlyWhenScaledEnabled;

    public LEPDFDescription() {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ralvavan.dp.reader.model.LayoutElementDescription#clone()
     */
    @Override
    public Object clone() {
        LEPDFDescription obj = (LEPDFDescription) super.clone();
        obj._uniqueId = this._uniqueId;

        obj._srcRect = (_srcRect != null) ? (Rect) _srcRect.clone() : null;
        obj._srcRectRelative = (_srcRectRelative != null) ? (Rect) _srcRectRelative.clone() : null;

        return obj;
    }

    public String getBackgroundImagePath() {
        return _backgroundImagePath;
    }

    public String getBackgroundThumbPath() {
        return _backgroundThumbPath;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public int getPageIndex() {
        return _pageIndex;
    }

    public Size getPdfPageSize() {
        return _pdfPageSize;
    }

    /**
     * Returns the stored rectangle itself, so edits to it change this description.
     */
    public Rect getSrcRect() {
        return _srcRect;
    }

    public boolean isTileOnlyWhenScaledEnabled() {
        return _isTileOnlyWhenScaledEnabled;
    }

    public void setBackgroundImagePath(String backgroundImagePath) {
        _backgroundImagePath = backgroundImagePath;
    }

    public void setBackgroundThumbPath(String backgroundThumbPath) {
        _backgroundThumbPath = backgroundThumbPath;
    }

    public void setFileSource(FileSource fileSource) {
        _fileSource = fileSource;
    }

    public void setPageIndex(int pageIndex) {
        _pageIndex = pageIndex;
    }

    public void setParentSpread(Spread parentSpread) {
        _parentSpread = parentSpread;
    }

    public void setPdfPageSize(Size pdfPageSize) {
        _pdfPageSize = pdfPageSize;
    }

    /**
     * Keeps the caller's object without copying it; copies are made only in clone.
     */
    public void setSrcRect(Rect srcRect) {
        _srcRect = srcRect;
    }

    /**
     * Like setSrcRect, this stores the reference as given, including null.
     */
    public void setSrcRectRelative(Rect srcRectRelative) {
        _srcRectRelative = srcRectRelative;
    }

    public void setTileOnlyWhenScaledEnabled(boolean tileOnlyWhenScaledEnabled) {
        _isTileOnlyWhenScaledEnabled = tileOnlyWhenScaledEnabled;
    }

}
