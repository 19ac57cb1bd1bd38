package app.pdfrender;

public interface RenderCallback {
    /**
     * Gets the exception that stopped the render request.
     */
    void onError(Exception lastException);

    /**
     * Invoked after a render request was sent, or with null when the
     * rendering service could not be reached.
     * @param outputPath Path where to find rendered page preview.
     */
    void onSuccess(String outputPath);
}
