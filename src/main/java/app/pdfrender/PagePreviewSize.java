/*
 * Computes the pixel size of one page's preview inside a spread, and a cache key that names the
 * preview file. The size is computed on the first call and then reused.
 */
package app.pdfrender;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.utils.DeviceUtils;

/**
 * Holds data about desired preview size
 * for a given Page. This computes the needed
 * file name for the preview file.
 */
public class PagePreviewSize {
    private Spread page;
    private Point size = null;
    private int pageIndex;
    /**
     * Static, so it is measured with the first context seen and shared by every later instance.
     */
    private static Integer sMinScreenSide;
    private int pageCount;
    private int targetWidth;

    public PagePreviewSize(Context context, Spread page, int pageIndex) {
        this.page = page;
        this.pageIndex = pageIndex;
        if (sMinScreenSide == null) {
            Point size = DeviceUtils.getDisplaySize(context);
            sMinScreenSide = Math.min(size.x, size.y);
        }
        pageCount = page.getPages().size();
        if (pageCount == 0)
            pageCount = 1;

        targetWidth = sMinScreenSide * pageCount;
    }

    public String getCacheKey() {
        Point size = getSize();
        return size.x + "x" + size.y+"_"+page.getBackgroundRatio()+"-"+page.getPreviewHeight()+"-"+pageIndex;
    }

    public Point getSize() {
        if (size == null) {
            Constants.Size size, pageSize;
            size = page.getSize();
            if (page.getPages().size() > 0)
                pageSize = page.getPages().get(pageIndex).getSize();
            else
                pageSize = page.getSize();

            double pageWidth = pageSize.width;
            // Example: a shorter display side of 1080 and two pages give a target of 2160. A
            // spread width of 1200 and a page width of 600 give w = 2160 * 600 / 1200 = 1080, and
            // a page height of 800 gives h = 800 * 1080 / 600 = 1440.
            int w = (int) (targetWidth * pageWidth / size.width);
            int h = (int) (pageSize.height * w / pageWidth);
            this.size = new Point(w, h);
        }
        return this.size;
    }
}
