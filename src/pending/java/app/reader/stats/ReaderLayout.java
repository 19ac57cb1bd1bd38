/*
 * A LinearLayout that reports an adjusted screen size to the ReaderActivity it was built with,
 * each time it gets a size with no zero side. It subtracts the larger of the width gap and height
 * gap between the display and itself from both display dimensions, then passes the two results to
 * the activity's x2.
 */
package app.reader.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.utils.DeviceUtils;

/**
 * Composant qui transmet la taille disponible au ReaderActivity
 */
@SuppressLint("ViewConstructor")
public class ReaderLayout extends LinearLayout {

    /**
     * Activity that receives the adjusted size; set once in the constructor.
     */
    private ReaderActivity readerActivity;

    public ReaderLayout(Context context, ReaderActivity readerActivity) {
        super(context);
        this.readerActivity = readerActivity;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // A size with a zero side is skipped, so x2 is called only after both dimensions are
        // non-zero.
        if (width != 0 && height != 0) {
            Point screenSize = DeviceUtils.getDisplaySize(getContext());
            int screenWidth = screenSize.x;
            int screenHeight = screenSize.y;

            // On retire de chaque dimension de l'ecran le plus grand ecart avec la taille du layout
            int minWidth = screenWidth - width;
            // Despite their names, minWidth and minHeight hold gaps, not minimums.
            int minHeight = screenHeight - height;
            // Example: display 1080x1920 and layout 1080x1800 give gaps of 0 and 120, so maxDiff
            // is 120.
            int maxDiff = minWidth > minHeight ? minWidth : minHeight;
            // With maxDiff 120 this passes 960 and 1800.
            readerActivity.x2(screenWidth - maxDiff, screenHeight - maxDiff);
        }
    }

}
