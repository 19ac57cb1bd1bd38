package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.PreviewLayoutElement;

/**
 * pdf preview description
 * 
 */
public class PdfPreviewDescription extends LEPDFDescription {

    private static final long serialVersionUID = -6159188163914673781L;

    private int _previewHeight;

    private int _previewWidth;

    private String _pdfPreviewPath = null;

    /**
     * Get preview width
     * 
     * @return previewWidth
     */
    public int getPreviewWidth() {
        return _previewWidth;
    }

    /**
     * Set pdf preview path
     * 
     * @param pdfPreviewPath
     *            (String)
     */
    public void setPdfPreviewPath(String pdfPreviewPath) {
        this._pdfPreviewPath = pdfPreviewPath;
    }

    /**
     * Set preview height
     * 
     * @param previewHeight
     *            (int)
     */
    public void setPreviewHeight(int previewHeight) {
        this._previewHeight = previewHeight;
    }

    /**
     * Set preview width
     * 
     * @param previewWidth
     *            (int)
     */
    public void setPreviewWidth(int previewWidth) {
        this._previewWidth = previewWidth;
    }

    /**
     * Replaces the base status with a preview status bound to this description.
     */
    @Override
    protected void initStatus() {
        _status = new PreviewLayoutElement(this);
    }

    public String getPdfPreviewPath() {
        return _pdfPreviewPath;
    }

    public int getPreviewHeight() {
        return _previewHeight;
    }

    /** The document ships an image preview of this PDF page. */
    private boolean hasImagePreview;

    public void setHasImagePreview(boolean hasImagePreview) {
        this.hasImagePreview = hasImagePreview;
    }
}
