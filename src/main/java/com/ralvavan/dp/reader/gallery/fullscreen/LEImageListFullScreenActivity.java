/*
 * Pages through a gallery's images full screen, one ImageView per page, starting at the index in
 * the intent. The adapter creates each page's view on demand and removes it when the pager drops
 * it. The static loader decodes an image file in two passes, a size pass and then a scaled pixel
 * pass. The grid and detail activities reuse it, and the detail activity builds on the pager and
 * list this class sets up.
 */
package com.ralvavan.dp.reader.gallery.fullscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.crypto.InputStreamFactory;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.gallery.ImageGallery;

/**
 * The images of a gallery one by one, full screen: swipe to the next one. Started by a gallery
 * action (mode 1) with the gallery in "ExtraGalleryDescription" and the first image's index in
 * "ExtraDiaporamaIndex".
 */
public class LEImageListFullScreenActivity extends Activity {

    /**
     * Protected so the detail subclass can move this pager into its own layout and follow its page
     * changes.
     */
    protected ViewPager pager;
    /**
     * Starts empty, so without a gallery the pager has no pages.
     */
    protected List<LEImageDescription> images = new ArrayList<LEImageDescription>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageGallery gallery = (ImageGallery) getIntent().getSerializableExtra("ExtraGalleryDescription");
        if (gallery != null) {
            images = gallery.getImages();
        }
        pager = new ViewPager(this);
        // Gives the pager its own view id, which it needs so its state can be saved and restored.
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view itself is the key that instantiateItem returns, so identity is the
                // match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(LEImageListFullScreenActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Decodes each page at about the screen width.
                image.setImageBitmap(loadImage(images.get(position), getResources().getDisplayMetrics().widthPixels));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // Opens at the index from the intent, or at the first image when none is given.
        pager.setCurrentItem(getIntent().getIntExtra("ExtraDiaporamaIndex", 0));
    }

    /**
     * The image's file (decrypted when the document is), shrunk by powers of two to about maxSize
     * pixels wide; null when it can't be read.
     */
    public static Bitmap loadImage(LEImageDescription image, int maxSize) {
        // Takes the absolute path from the file source when there is one, and the image's plain
        // file path otherwise.
        String path = image.getFileSource() != null ? image.getFileSource().getAbsoluteFilePath() : image.getFilePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: it returns no bitmap but fills in the image's width.
        decode(path, options);
        // The options default to a sample size of 0, which would make the divisor below zero; it
        // is set to 1 first.
        options.inSampleSize = 1;
        // Doubles the factor while half the current scaled width still reaches maxSize: for a
        // width of 2000 and maxSize 240 the factor goes 2, 4, 8 and stops, since 2000/16 is 125,
        // giving an image about 250 wide. A maxSize of 0 or less keeps full size.
        while (maxSize > 0 && options.outWidth / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        // The second pass must return pixels, scaled down by the factor found above.
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        InputStream stream = null;
        try {
            stream = InputStreamFactory.getInstance().createInputStream(path);
            // The factory may return no stream, and then the result is null.
            return stream == null ? null : BitmapFactory.decodeStream(stream, null, options);
        } finally {
            // Runs on every path, including when the stream is null or decoding throws.
            IOUtils.closeQuietly(stream);
        }
    }
}
