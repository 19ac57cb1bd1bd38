/*
 * Loads images into views through a shared Picasso instance and builds size-keyed placeholder
 * drawables for loading and error states. loadImageByNetwork routes to loadImageOrError when
 * NetworkUtil reports a connection and to loadOfflineImage otherwise, which prefers a file saved
 * in the app's private slider directory. Requests tagged with the application context can be held
 * and restarted together through pauseLoading and resumeLoading. downloadBitmap is the one
 * synchronous path, fetching a bitmap over HttpURLConnection on the calling thread.
 */
package jp.co.valvilio.magazine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;

public class ImageLoader {
    /**
     * Keyed by "widthxheight", so each size is built once and the same Drawable object goes to
     * every later caller asking for that size, whatever context they pass.
     */
    private static Map<String, Drawable> placeholderCache = new HashMap<>();

    private static Picasso picasso;

    /**
     * Download a bitmap using the default url connection
     *
     * @param url of the image
     * @return bitmap, or null when the download failed
     */
    public static Bitmap downloadBitmap(String url) {
        // Permitting everything lets the network call below run on whichever thread calls this,
        // the main thread included; the policy stays set on that thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        URL urlConnection;
        HttpURLConnection connection;
        Bitmap myBitmap = null;
        try {
            urlConnection = new URL(url);
            connection = (HttpURLConnection) urlConnection
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            myBitmap = BitmapFactory.decodeStream(input);

        } catch (IOException e) {
            AppLogger.INSTANCE.logError(e);
        }
        return myBitmap;
    }

    /**
     * Create a placeholder drawable of the given size with a centered logo, cached by size
     *
     * @param width  of the drawable
     * @param height of the drawable
     * @return the placeholder
     */
    public static Drawable createPlaceholder(Context context, int width, int height) {
        String identifier = width + "x" + height;
        Drawable placeholderDrawable = placeholderCache.get(identifier);
        if (placeholderDrawable == null) {
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            backgroundDrawable.setColor(ContextCompat.getColor(context, R.color.loading_image_color));
            backgroundDrawable.setSize(width, height);

            BitmapDrawable logo = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), 2131231492));
            logo.setGravity(Gravity.CENTER);
            Drawable[] layers = new Drawable[2];
            layers[0] = backgroundDrawable;
            layers[1] = logo;

            // Layer order matters: the background at index 0 is drawn first and the centered logo
            // on top.
            placeholderDrawable = new LayerDrawable(layers);
            placeholderCache.put(identifier, placeholderDrawable);
        }

        return placeholderDrawable;
    }

    private static Picasso getPicasso() {
        if (picasso == null) {
            // Wraps Picasso's global instance once; indicators and logging are switched off only
            // on this first call.
            picasso = Picasso.get();
            picasso.setIndicatorsEnabled(false);
            picasso.setLoggingEnabled(false);
        }
        return picasso;
    }

    public static void loadImage(String url, ImageView imageView, int width, int height) {
        // The sized placeholder appears only on failure, and loaded images pass through
        // CircleTransform; no tag is set, so pauseLoading does not hold this request.
        getPicasso().load(url)
                .error(createPlaceholder(getAppContext(), width, height))
                .transform(new CircleTransform())
                .into(imageView);
    }

    public static void loadImageWithPlaceholder(String url, ImageView imageView, int width, int height) {
        // Tagging with the application context ties this request to pauseLoading and
        // resumeLoading.
        getPicasso().load(url)
                .placeholder(createPlaceholder(getAppContext(), width, height))
                .error(createPlaceholder(getAppContext(), width, height))
                .tag(getAppContext())
                .into(imageView);

    }

    public static void loadImageByNetwork(String url, ImageView imageView) {
        if (NetworkUtil.getInstance().isConnected()) {
            loadImageOrError(url, imageView);
        } else {
            loadOfflineImage(url, imageView);
        }
    }

    public static void loadOfflineImage(String url, ImageView imageView) {
        File sliderDirectory = MagazineApplication.getAppContext().getDir("slider", Context.MODE_PRIVATE);
        // The saved file name is the text after the last '/', so "/img/a.jpg" maps to "a.jpg"; a
        // url without '/' is used whole.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        File sliderFile = new File(sliderDirectory, fileName);
        if (sliderFile.exists()) {
            getPicasso().load(sliderFile)
                    .placeholder(R.drawable.loading_image)
                    .error(R.drawable.slider_error)
                    .tag(getAppContext())
                    .into(imageView);
        } else {
            // Without a saved file the request may use only Picasso's disk cache and skips the
            // memory cache, so slider_error shows if nothing was cached.
            getPicasso().load(url)
                    .placeholder(R.drawable.loading_image)
                    .error(R.drawable.slider_error)
                    .tag(getAppContext())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imageView);
        }

    }

    public static void loadImageOrError(String url, ImageView imageView) {
        // Null or empty urls get the error drawable at once, without starting a request.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(MagazineApplication.getAppContext().getResources().getDrawable(R.drawable.slider_error));
        } else {
            getPicasso().load(url)
                    .placeholder(R.drawable.loading_image)
                    .error(R.drawable.slider_error)
                    .tag(getAppContext())
                    .into(imageView);
        }
    }

    private static Context getAppContext() {
        return MagazineApplication.getAppContext();
    }

    public static void loadFileImage(File file, ImageView imageView) {
        getPicasso().load(file)
                .into(imageView);
    }

    public static void pauseLoading() {
        // Only requests tagged with the application context are held; resumeLoading releases them.
        getPicasso().pauseTag(getAppContext());
    }

    public static void resumeLoading() {
        getPicasso().resumeTag(getAppContext());
    }

}
