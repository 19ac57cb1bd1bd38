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
 * Image view that loads its picture off the main thread (its callers name it by the shrunk name
 * a_2): f loads a bitmap request, d receives the bitmap on the main thread, j makes the drawable that
 * is shown and g is told it is shown. e is the drawable shown, f the request still loading.
 */
public class a_2 extends ImageView {

    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

    protected Drawable e;

    protected BitmapRequests.Request f;

    private final int placeholder;

    public a_2(Context context) {
        this(context, 0);
    }

    /** The placeholder drawable resource shows until a picture is loaded. */
    public a_2(Context context, int placeholder) {
        super(context);
        this.placeholder = placeholder;
        if (placeholder != 0) {
            setImageResource(placeholder);
        }
    }

    public void setImageFile(File file) {
        f(BitmapRequests.forFile(file));
    }

    /** Loads the request; a later request replaces one still loading. */
    public void f(final BitmapRequests.Request request) {
        f = request;
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = request.decode();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (f == request) {
                            d(request, bitmap);
                        }
                    }
                });
            }
        });
    }

    /** The bitmap of the request arrived (null when it can't be decoded): it is shown. */
    public void d(BitmapRequests.Request request, Bitmap bitmap) {
        Drawable drawable = bitmap != null ? j(bitmap) : null;
        if (drawable != null) {
            setImageDrawable(drawable);
        } else if (placeholder != 0) {
            setImageResource(placeholder);
        }
        g(request, drawable, this);
    }

    protected Drawable j(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    /** The drawable of the request is shown. */
    public void g(BitmapRequests.Request request, Drawable drawable, View imageView) {
        e = drawable;
        f = null;
    }
}
