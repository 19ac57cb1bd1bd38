package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ralvavan.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;

/**
 * ImageView that shows a picture file, decoded no larger than the screen.
 */
public class PictureView extends ImageView {

    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture of the file; a file that can't be decoded leaves the view empty.
     */
    public void setImageFile(File file) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.getOptimizedBitmap(file.getAbsolutePath(), Math.max(metrics.widthPixels, metrics.heightPixels));
        } catch (IOException e) {
            // nothing to show
        }
        setImageBitmap(bitmap);
    }
}
