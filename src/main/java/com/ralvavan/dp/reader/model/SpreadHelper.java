/*
 * Static helpers that turn a page's ";"-joined page numbers or names into caption labels, and that
 * measure and stitch preview images for multi-page spreads. The label methods split the strings
 * built by Spread's getters with splitPages and, for PageIndex captions, shift zero-based numbers
 * to one-based. The image methods open each URL through InputStreamFactory, first decode bounds
 * only to sum widths and take the tallest height, then either report a size or draw the previews
 * left to right onto one RGB_565 bitmap. A PageRange steers optional downscaling: startOffset
 * selects the measured side and endOffset the target length.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.ralvavan.utils.Debug;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;

/**
 * Helper class to calculate spread size, merge spread pictures.
 */
public class SpreadHelper {

    /**
     * With PageIndex captions, turns the zero-based numbers into sorted, de-duplicated one-based
     * numbers joined by "-", e.g. "3;2" gives "3-4"; otherwise joins the ";"-separated names with
     * "-" in their given order. Numbers that do not parse throw NumberFormatException.
     */
    public static String getPageLabels(Page page) {
        // Expects a non-null section model, unlike getPageLabel, which returns "" in that case.
        String res = "";
        if (page.getSectionModel().getPageCaptionSummary() != null
                && page.getSectionModel().getPageCaptionSummary().equals(Constants.PageCaptionType.PageIndex)) {
            List<String> listLabel = splitPages(page.getPageNumbers());
            SortedSet<Integer> intSet = new TreeSet<Integer>();
            for (String label : listLabel) {
                // Sorting and de-duplication happen after the +1 shift, so "0;0" becomes just "1".
                intSet.add(Integer.parseInt(label) + 1);
            }
            Iterator<Integer> it = intSet.iterator();
            while (it.hasNext()) {
                res += it.next() + "-";
            }
            if (res.length() != 0) {
                // Removes the trailing "-" left by the loop; with no labels res stays "".
                res = res.substring(0, res.length() - 1);
            }
        } else {
            List<String> listLabel = splitPages(page.getName());
            for (String label : listLabel) {
                // Names keep their order and duplicates, unlike the numeric branch.
                res += label + "-";
            }
            if (res.length() != 0) {
                res = res.substring(0, res.length() - 1);
            }
        }
        return res;
    }

    /**
     * Returns the raw zero-based number at the index, falling back to the first number when the
     * index is too large, and to 0 when there are none.
     */
    public static int getPageNumberAt(Page page, int pageNumberIndex) {
        List<String> listLabel = splitPages(page.getPageNumbers());
        int res = 0;
        if (pageNumberIndex < listLabel.size()) {
            res = Integer.parseInt(listLabel.get(pageNumberIndex));
        } else if (listLabel.size() > 0) {
            res = Integer.parseInt(listLabel.get(0));
        }
        return res;
    }

    /**
     * Returns "" for a null page, a null section model, or an index past the label list; PageIndex
     * captions give the number plus one.
     */
    public static String getPageLabel(Page page, int pageNumberIndex) {
        String res = "";
        if (page == null)
            return "";
        ReaderSettings pageModel = page.getSectionModel();

        if (pageModel == null)
            return "";
        // Only NullPointerException is caught; a non-numeric entry in a PageIndex list still
        // throws NumberFormatException to the caller.
        try {
            if (pageModel.getPageCaptionSummary() != null && pageModel.getPageCaptionSummary().equals(Constants.PageCaptionType.PageIndex)) {
                List<String> listLabel = splitPages(page.getPageNumbers());
                if (pageNumberIndex < listLabel.size()) {
                    res = Integer.toString(Integer.parseInt(listLabel.get(pageNumberIndex)) + 1);
                }
            } else {
                List<String> listLabel = splitPages(page.getName());
                if (pageNumberIndex < listLabel.size()) {
                    res = listLabel.get(pageNumberIndex);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Gives one label per child in child order, keeping duplicates: "3;2" with PageIndex captions
     * gives ["4", "3"], otherwise the names as split. Expects a non-null section model.
     */
    public static List<String> getPageLabelList(Page page) {
        List<String> listLabel = new ArrayList<String>();
        List<String> listLabelString;
        if (page.getSectionModel().getPageCaptionSummary() != null
                && page.getSectionModel().getPageCaptionSummary().equals(Constants.PageCaptionType.PageIndex)) {
            listLabelString = splitPages(page.getPageNumbers());
            new TreeSet<Integer>();
            for (String label : listLabelString) {
                listLabel.add(new Integer(Integer.parseInt(label) + 1).toString());
            }
        } else {
            listLabelString = splitPages(page.getName());
            for (String label : listLabelString) {
                listLabel.add(label);
            }
        }
        return listLabel;
    }

    /**
     * Predicts the size of the stitched previews after downscaling while reading only image
     * bounds: widths add, the tallest height wins, and a power-of-two sample size is derived from
     * range. Returns null when nothing could be measured.
     */
    public static Constants.Size computeScaledSize(List<String> possibleUrls, PageRange range) {
        int concatedWidth = 0;
        int concatedHeight = 0;

        // Get Max Size of previews
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; one options
        // object is reused for every URL.
        bitmapOptions.inJustDecodeBounds = true;

        InputStream bitmapInputStream = null;
        for (String previewUrl : possibleUrls) {
            try {
                bitmapInputStream = InputStreamFactory.getInstance().createInputStream(previewUrl);
                BitmapFactory.decodeStream(bitmapInputStream, null, bitmapOptions);
                // Accumulating inside try means a preview that fails to open or decode adds
                // nothing to the totals.
                concatedWidth += bitmapOptions.outWidth;
                if (concatedHeight < bitmapOptions.outHeight) {
                    concatedHeight = bitmapOptions.outHeight;
                }
            } catch (Exception e) {
                Log.d("SpreadHelper", "Can't get size of bitmap: " + previewUrl);
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(bitmapInputStream);
            }
        }

        int previewSize;
        float dividedBy = 1.0f;
        if (range != null) {
            // NONE measures height; only SECOND reaches the max branch; every other startOffset,
            // FIRST included, measures width.
            if (range.startOffset == PageRange.NONE) {
                previewSize = concatedHeight;
            } else if (range.startOffset == PageRange.FIRST || range.startOffset != PageRange.SECOND) {
                previewSize = concatedWidth;
            } else {
                // both
                previewSize = Math.max(concatedWidth, concatedHeight);
            }
            // Factor needed to bring the measured side down to endOffset; e.g. width 1200 with
            // endOffset 300 gives 4. Clamped to 1 so the preview is never enlarged.
            dividedBy = previewSize * ((float) 1 / range.endOffset);
            if (dividedBy < 1)
                dividedBy = 1;
        } else {
            previewSize = concatedWidth;
            Log.w("SpreadHelper", "Preview constraint is null => can't scale preview!");
        }

        // No readable preview, or only zero-sized ones, leaves nothing to size.
        if (concatedWidth == 0 || concatedHeight == 0) {
            return null;
        }

        // pick a power-of-two sample size matching dividedBy
        int inSampleSize = 1;
        int previousShift = 1;
        if (dividedBy > 1) {
            inSampleSize = 0;
        }
        // Ends on the smallest power of two that is at least half of dividedBy: 3 gives 2, 4 gives
        // 2, 5 gives 4, 9 gives 8. A dividedBy of 1 skips the loop and keeps 1.
        while (inSampleSize == 0) {
            if (dividedBy <= previousShift * 2) {
                inSampleSize = previousShift;
            } else {
                previousShift *= 2;
            }

        }

        int width = (int) ((float) concatedWidth * (1.0f / inSampleSize));
        int height = (int) ((float) concatedHeight * (1.0f / inSampleSize));

        // For a highlighted range the sampled size is scaled so its measured side equals
        // endOffset: 1200x800 sampled by 2 is 600x400, and ratio 300/600 gives 300x200; adding 0.5
        // rounds to the nearest pixel.
        if (range != null && range.highlighted) {

            float ratio = 1.0f * range.endOffset / (previewSize * (1.0f / inSampleSize));
            width = (int) (width * ratio + 0.5f);
            height = (int) (height * ratio + 0.5f);
        }
        return new Constants.Size(width, height);
    }

    /**
     * Chooses a decode sample size so an image fits maxSize: 1 when both sides already fit,
     * otherwise the smaller of the two rounded side ratios; e.g. 2000x1000 with a 500x500 limit
     * gives min(4, 2) = 2, decoding at 1000x500. Because the smaller ratio is used, the other side
     * can still exceed its limit.
     */
    public static int computeSampleSize(BitmapFactory.Options options, Point maxSize) {
        final int height = options.outHeight;
        final int heightLimit = maxSize.y;
        final int width = options.outWidth;
        final int widthLimit = maxSize.x;
        int inSampleSize = 1;

        if (height > heightLimit || width > widthLimit) {

            final int heightRatio = Math.round((float) height / heightLimit);
            final int widthRatio = Math.round((float) width / widthLimit);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Stitches the previews side by side, each decoded with its own sample size from
     * computeSampleSize so it fits maxSize; the canvas size comes from those sampled bounds
     * divided by a further power-of-two factor from range. Returns null when nothing could be
     * measured.
     */
    public static Bitmap concatPreviewSampled(final List<String> possibleUrls, PageRange range, Point maxSize) {
        int concatedWidth = 0;
        int concatedHeight = 0;

        // Get Max Size of previews
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        BitmapFactory.Options bitmapOptionsAr = new BitmapFactory.Options();
        bitmapOptionsAr.inJustDecodeBounds = true;

        // One sample size per URL, indexed in list order; the drawing loop reads it back with the
        // same counter.
        int[] insampleSizesAr = new int[possibleUrls.size()];
        int i = 0;
        InputStream bitmapInputStream = null;
        for (String previewUrl : possibleUrls) {
            try {
                bitmapInputStream = InputStreamFactory.getInstance().createInputStream(previewUrl);
                BitmapFactory.decodeStream(bitmapInputStream, null, bitmapOptions);

                insampleSizesAr[i] = computeSampleSize(bitmapOptions, maxSize);
                // The second options object carries the sample size, so its bounds pass reports
                // the sampled dimensions the drawing loop will produce.
                bitmapOptionsAr.inSampleSize = insampleSizesAr[i];

                // The bounds pass consumed the stream, so it is reopened for the sampled bounds
                // decode.
                IOUtils.closeQuietly(bitmapInputStream);
                bitmapInputStream = InputStreamFactory.getInstance().createInputStream(previewUrl);
                BitmapFactory.decodeStream(bitmapInputStream, null, bitmapOptionsAr);
            } catch (Exception e) {
                Log.d("SpreadHelper", "Can't get size of bitmap: " + previewUrl);
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(bitmapInputStream);
            }
            concatedWidth += bitmapOptionsAr.outWidth;
            if (concatedHeight < bitmapOptionsAr.outHeight) {
                concatedHeight = bitmapOptionsAr.outHeight;
            }
            // Advanced for every URL, failed or not, to keep insampleSizesAr aligned with
            // possibleUrls.
            i++;
        }

        if (Debug.LOGENABLED) {
            Log.v("concatBitmaps", concatedWidth + "/" + concatedHeight);
        }

        int previewSize;
        float dividedBy = 1.0f;
        if (range != null) {
            if (range.startOffset == PageRange.NONE) {
                previewSize = concatedHeight;
            } else if (range.startOffset == PageRange.FIRST || range.startOffset != PageRange.SECOND) {
                previewSize = concatedWidth;
            } else {
                // both
                previewSize = Math.max(concatedWidth, concatedHeight);
            }
            dividedBy = previewSize * ((float) 1 / range.endOffset);
            // We want to scale only down
            if (dividedBy < 1) {
                dividedBy = 1;
            }
        } else {
            Log.w("SpreadHelper", "Preview constraint is null => can't scale preview!");
        }

        if (concatedWidth == 0 || concatedHeight == 0) {
            return null;
        }

        // pick a power-of-two sample size matching dividedBy
        int inSampleSize = 1;
        int previousShift = 1;
        if (dividedBy > 1) {
            inSampleSize = 0;
        }
        // Same power-of-two selection as computeScaledSize.
        while (inSampleSize == 0) {
            if (dividedBy <= previousShift * 2) {
                inSampleSize = previousShift;
            } else {
                previousShift *= 2;
            }

        }

        // RGB_565 has no alpha channel and uses two bytes per pixel; dividing by inSampleSize
        // shrinks only the canvas, while each preview is still decoded with its per-URL size from
        // insampleSizesAr.
        Bitmap concatedPreview = Bitmap.createBitmap(concatedWidth / inSampleSize, concatedHeight / inSampleSize, Bitmap.Config.RGB_565);

        int width = 0;
        Canvas drawCanvas = new Canvas();
        drawCanvas.setBitmap(concatedPreview);
        Bitmap oneBitmapPreview;
        Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        i = 0;
        for (String previewUrl : possibleUrls) {
            oneBitmapPreview = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = insampleSizesAr[i];
            options.inJustDecodeBounds = false;
            // Advanced before decoding so a failure on this URL cannot shift the sample sizes of
            // later ones.
            i++;

            bitmapInputStream = null;
            try {
                bitmapInputStream = InputStreamFactory.getInstance().createInputStream(previewUrl);
                oneBitmapPreview = BitmapFactory.decodeStream(bitmapInputStream, null, options);

                if (oneBitmapPreview != null) {
                    // Previews sit top-aligned at y 0, each starting where the previous drawn
                    // width ended; recycling right after drawing frees each decoded bitmap before
                    // the next is loaded.
                    drawCanvas.drawBitmap(oneBitmapPreview, width, 0, defaultPaint);
                    width += oneBitmapPreview.getWidth();
                    oneBitmapPreview.recycle();
                }

            } catch (Exception e) {
                Log.d("SpreadHelper", "Can't get size of bitmap: " + previewUrl);
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(bitmapInputStream);
            }
        }
        return concatedPreview;
    }

    /**
     * Stitches the previews side by side at full resolution, then, for a highlighted range, scales
     * the whole result so its measured side equals endOffset. Returns null when nothing could be
     * measured.
     */
    public static Bitmap concatPreview(List<String> possibleUrls, PageRange range) {
        int concatedWidth = 0;
        int concatedHeight = 0;

        // Get Max Size of previews
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        InputStream bitmapInputStream = null;
        for (String previewUrl : possibleUrls) {
            try {
                bitmapInputStream = InputStreamFactory.getInstance().createInputStream(previewUrl);
                BitmapFactory.decodeStream(bitmapInputStream, null, bitmapOptions);
            } catch (Exception e) {
                Log.d("SpreadHelper", "Can't get size of bitmap: " + previewUrl);
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(bitmapInputStream);
            }
            concatedWidth += bitmapOptions.outWidth;
            if (concatedHeight < bitmapOptions.outHeight) {
                concatedHeight = bitmapOptions.outHeight;
            }
        }

        if (Debug.LOGENABLED) {
            Log.v("concatBitmaps", concatedWidth + "/" + concatedHeight);
        }

        // Fixed at 1, so the canvas always has the full summed width and tallest height.
        final float divideFactor = 1;
        int previewSize;
        if (range != null) {
            // Chooses the side the highlighted scaling measures, with the same startOffset rules
            // as computeScaledSize; it has no other use here.
            if (range.startOffset == PageRange.NONE) {
                previewSize = concatedHeight;
            } else if (range.startOffset == PageRange.FIRST || range.startOffset != PageRange.SECOND) {
                previewSize = concatedWidth;
            } else {
                // both
                previewSize = Math.max(concatedWidth, concatedHeight);
            }
        } else {
            Log.w("SpreadHelper", "Preview constraint is null => can't scale preview!");
            previewSize = concatedWidth;
        }

        if (concatedWidth == 0 || concatedHeight == 0) {
            return null;
        }

        Bitmap concatedPreview = Bitmap.createBitmap((int) (concatedWidth / divideFactor), (int) (concatedHeight / divideFactor),
                Bitmap.Config.RGB_565);

        int width = 0;
        Canvas drawCanvas = new Canvas();
        drawCanvas.setBitmap(concatedPreview);
        Bitmap oneBitmapPreview;
        Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (String previewUrl : possibleUrls) {
            oneBitmapPreview = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            // Decoding straight to RGB_565 matches the canvas format.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            bitmapInputStream = null;
            try {
                bitmapInputStream = InputStreamFactory.getInstance().createInputStream(previewUrl);
                oneBitmapPreview = BitmapFactory.decodeStream(bitmapInputStream, null, options);

                if (oneBitmapPreview != null) {
                    drawCanvas.drawBitmap(oneBitmapPreview, width, 0, defaultPaint);
                    width += oneBitmapPreview.getWidth();
                    oneBitmapPreview.recycle();
                }

            } catch (Exception e) {
                Log.d("SpreadHelper", "Can't get size of bitmap: " + previewUrl);
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(bitmapInputStream);
            }
        }

        if (range != null && range.highlighted) {
            int previewSize2;
            // The canvas has exactly the measured totals, so comparing against concatedHeight
            // tells which side was chosen; e.g. 1200x800 measured on width with endOffset 300
            // gives ratio 0.25 and a 300x200 result.
            if (previewSize == concatedHeight) {
                previewSize2 = concatedPreview.getHeight();
            } else {
                previewSize2 = concatedPreview.getWidth();
            }
            float ratio = 1.0f * range.endOffset / previewSize2;
            Bitmap b = Bitmap.createScaledBitmap(concatedPreview, (int) (concatedPreview.getWidth() * ratio + 0.5f), (int) (concatedPreview
                    .getHeight() * ratio + 0.5f), true);
            concatedPreview.recycle();
            return b;
        } else {
            return concatedPreview;
        }
    }

    /**
     * Reports {summed width, tallest height} of the previews from bounds only; a failing URL adds
     * nothing, and an empty list gives {0, 0}.
     */
    public static int[] sumBitmapSizes(List<String> possibleUrls) {
        int concatedWidth = 0;
        int concatedHeight = 0;

        // Get Max Size of previews
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        InputStream bitmapInputStream = null;
        for (String previewUrl : possibleUrls) {
            try {
                bitmapInputStream = InputStreamFactory.getInstance().createInputStream(previewUrl);
                BitmapFactory.decodeStream(bitmapInputStream, null, bitmapOptions);
                concatedWidth += bitmapOptions.outWidth;
                if (concatedHeight < bitmapOptions.outHeight) {
                    concatedHeight = bitmapOptions.outHeight;
                }
            } catch (Exception e) {
                Log.d("SpreadHelper", "Can't get size of bitmap: " + previewUrl);
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(bitmapInputStream);
            }
        }
        return new int[] { concatedWidth, concatedHeight };
    }

    /**
     * Splits a ";"-joined string such as those built by Spread's getters; null gives an empty
     * list, and String.split drops trailing empty entries, so "a;b;" gives [a, b].
     */
    public static List<String> splitPages(String pageName) {
        List<String> list = new ArrayList<String>();
        if (pageName != null) {
            String[] names = pageName.split(";");
            for (int i = 0; i < names.length; i++) {
                list.add(names[i]);
            }
        }
        return list;
    }
}
