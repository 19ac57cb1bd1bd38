package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image view that loads its picture off the main thread: load loads a bitmap request,
 * onBitmapLoaded receives the bitmap on the main thread, createDrawable makes the drawable that is
 * shown and onDrawableShown is told it is shown. shownDrawable is the drawable shown,
 * loadingRequest the request still loading.
 */
public class AsyncPictureView extends ImageView {

    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

    protected Drawable shownDrawable;

    protected BitmapRequests.Request loadingRequest;

    private final int placeholder;

    public AsyncPictureView(Context context) {
        this(context, 0);
    }

    /** The placeholder drawable resource shows until a picture is loaded. */
    public AsyncPictureView(Context context, int placeholder) {
        super(context);
        this.placeholder = placeholder;
        if (placeholder != 0) {
            setImageResource(placeholder);
        }
    }

    public void setImageFile(File file) {
        load(BitmapRequests.forFile(file));
    }

    /** Loads the request; a later request replaces one still loading. */
    public void load(final BitmapRequests.Request request) {
        loadingRequest = request;
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = request.decode();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingRequest == request) {
                            onBitmapLoaded(request, bitmap);
                        }
                    }
                });
            }
        });
    }

    /** The bitmap of the request arrived (null when it can't be decoded): it is shown. */
    public void onBitmapLoaded(BitmapRequests.Request request, Bitmap bitmap) {
        Drawable drawable = bitmap != null ? createDrawable(bitmap) : null;
        if (drawable != null) {
            setImageDrawable(drawable);
        } else if (placeholder != 0) {
            setImageResource(placeholder);
        }
        onDrawableShown(request, drawable, this);
    }

    protected Drawable createDrawable(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    /** The drawable of the request is shown. */
    public void onDrawableShown(BitmapRequests.Request request, Drawable drawable, View imageView) {
        shownDrawable = drawable;
        loadingRequest = null;
    }
}
