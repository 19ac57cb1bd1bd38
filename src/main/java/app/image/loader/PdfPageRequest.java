/*
 * A load request for one PDF page that carries the PDF file path, page index and page size, with
 * size set to the screen size. Its task runs on the executor shared by all loaders instead of the
 * loader's own.
 */
package app.image.loader;

import android.graphics.Point;

public class PdfPageRequest extends ImageLoadRequest {

    private String filePath;
    private int pageIndex;
    private int pageSize;

    public PdfPageRequest(String path, String filePath, ImageLoader.BitmapDecoder decoder, int pageIndex, int pageSize, ImageLoader loader, Point size) {
        super(path, decoder, loader);
        this.pageIndex = pageIndex;
        this.filePath = filePath;
        this.pageSize = pageSize;
        this.size = size;
    }

    @Override
    public void execute() {
        decodeTask.executeOnExecutor(ImageLoader.decodeExecutor);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getFilePath() {
        return filePath;
    }
}
