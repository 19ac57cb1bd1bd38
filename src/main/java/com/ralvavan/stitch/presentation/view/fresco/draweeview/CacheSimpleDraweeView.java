/*
 * Shows an image from a pair of URLs in a Fresco drawee, choosing between a normal controller load
 * and a manual fallback path based on connectivity. setImageUrls reads a network state cached in a
 * static field that every instance shares, re-queried whenever the shared timer no longer reports
 * its key as up to date. When connected, or when the main URL is null or empty, a standard
 * controller loads the main URL with the other as a low-resolution preview. Otherwise
 * fetchImageWithFallback decodes the main URL through the image pipeline and draws it by hand. If
 * that fails, it removes the URL from the image service and loads the fallback URL instead.
 */
package com.ralvavan.stitch.presentation.view.fresco.draweeview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.graphics.ImageUtils;

import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.types.StringUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.concurrent.Executor;

/**
 * Extension of a SimpleDraweeView in order to manage cache management when no Internet connection is available.
 */
public class CacheSimpleDraweeView extends BoundsSimpleDraweeView {

    /**
     * Resolved lazily by getImageService and kept for this instance; used only to remove URLs
     * whose fetch failed or returned no image.
     */
    private ImageServiceInterface imageService;

    /**
     * Single key under which the network check is recorded in the shared timer, so the refresh is
     * tracked for all views together rather than per view.
     */
    private static final String NETWORK_KEY_SIMPLE_DRAWEE = "NETWORK_KEY_SIMPLE_DRAWEE";

    /**
     * Static, so every instance shares one refresh schedule for the cached network state; it is
     * constructed with 15 * 1000 = 15000.
     */
    private static CacheRequestTimer<String> networkKeyTimer = new CacheRequestTimer<>(15 * 1000L);

    /**
     * Given to every controller this view builds and also called by hand in
     * displayCloseableReference, so a listener hears about final images from both load paths.
     */
    private ControllerListener<ImageInfo> _controllerListener;

    /**
     * Optional callback run at the start of each fallback fetch; when null, nothing is notified.
     */
    private ActionOnNoInternet _actionOnNoInternet;
    /**
     * Static cache of the last network info, shared by all instances; getNetworkInfo fills it only
     * while it is null, so it stays the same until setImageUrls clears it.
     */
    private static NetworkInfo _networkInfo;

    public CacheSimpleDraweeView(Context context) {
        super(context);
    }

    public CacheSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ControllerListener<ImageInfo> getControllerListener() {
        return _controllerListener;
    }

    public void setActionOnNoInternet(ActionOnNoInternet actionOnNoInternet) {
        _actionOnNoInternet = actionOnNoInternet;
    }

    /**
     * Active a listener on status changed for image.
     */
    public void setControllerListener(ControllerListener<ImageInfo> controllerListener) {
        _controllerListener = controllerListener;
    }

    /**
     * Takes ownership of the given reference: the image is turned into a Drawable on a background
     * thread, then set on the hierarchy on the UI thread, and the reference is closed afterwards
     * even if that step throws. A null reference is ignored.
     */
    private void displayCloseableReference(final CloseableReference<CloseableImage> closeableImage) {
        if (closeableImage != null) {
            final Resources resources = getResources();
            AsyncTask<Void, Integer, Drawable> task = new AsyncTask<Void, Integer, Drawable>() {
                @Override
                protected Drawable doInBackground(Void... params) {
                    return ImageUtils.toDrawable(resources, closeableImage);
                }

                @Override
                protected void onPostExecute(Drawable drawable) {
                    super.onPostExecute(drawable);
                    try {
                        // Resetting the hierarchy and dropping the controller keeps a controller
                        // load from replacing the image set by hand; progress 1.0 with immediate
                        // true shows it at once without a fade.
                        getHierarchy().reset();
                        setController(null);
                        getHierarchy().setImage(drawable, 1.0f, true);
                        if (_controllerListener != null) {
                            // No controller is involved, so the id and animatable are null and the
                            // listener receives the decoded image itself as its image info.
                            _controllerListener.onFinalImageSet(null, closeableImage.get(), null);
                        }
                    } finally {
                        CloseableReference.closeSafely(closeableImage);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Defers loadUrl to the main looper, because it is reached from pipeline callbacks and from
     * the executor's catch block, which need not run on the UI thread, while the controller must
     * be set there.
     */
    private void postLoadUrl(final String url) {
        Runnable r = new Runnable() {
            public void run() {
                loadUrl(url);
            }
        };
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Returns the shared cached info and asks ConnectivityManager only when that cache is empty;
     * the result is null when there is no service or no active network.
     */
    private NetworkInfo getNetworkInfo() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (_networkInfo == null && cm != null) {
            _networkInfo = cm.getActiveNetworkInfo();
        }
        return _networkInfo;
    }

    /**
     * Loads the second URL, using the first one as a low resolution image when set. Without a connection,
     * the second URL is fetched from the cache and the first one is used as a fallback.
     */
    public void setImageUrls(final String firstUrl, final String secondUrl) {
        getHierarchy().reset();
        getHierarchy().setFadeDuration(
                getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));

        // Once the timer reports the key as stale, the cached network info is discarded and read
        // again, and the key is recorded again so later calls reuse the value.
        if (!networkKeyTimer.isUpToDate(NETWORK_KEY_SIMPLE_DRAWEE)) {
            // Drop the cached state so that it is queried again
            _networkInfo = null;
            getNetworkInfo();
            networkKeyTimer.add(NETWORK_KEY_SIMPLE_DRAWEE);
        }
        // The normal path runs when the network is both available and connected, or when the
        // second URL is null or empty, since the fallback path would have nothing to fetch; so
        // setImageUrls(a, b) offline goes to fetchImageWithFallback, while a null second URL takes
        // this branch even offline.
        if ((getNetworkInfo() != null && getNetworkInfo().isAvailable() && getNetworkInfo().isConnected())
                || TextUtils.isEmpty(secondUrl)) {
            // Check online Url only if connected
            AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // The first URL becomes a low-resolution preview only when present; the second is
            // requested either way.
            if (!StringUtils.isNullOrEmpty(firstUrl)) {
                builder.setLowResImageRequest(ImageRequest.fromUri(firstUrl));
            }
            builder.setImageRequest(ImageRequest.fromUri(secondUrl));
            builder.setControllerListener(_controllerListener);
            setController(builder.build());
        } else {
            // Otherwise load a backup url (cache or local)
            fetchImageWithFallback(firstUrl, secondUrl);
        }
    }

    /**
     * Fetches the image at the given URI. On failure, the URI is removed from the image service and the
     * fallback URL is loaded instead.
     */
    protected void fetchImageWithFallback(final String fallBackUrl, final String uri) {
        // The no-internet callback fires before any fetch starts, so it runs even when the image
        // later loads successfully.
        if (_actionOnNoInternet != null) {
            _actionOnNoInternet.onNoInternet();
        }
        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // FULL_FETCH as the lowest permitted level lets the pipeline use any source, from memory
        // and disk caches through to the network, and HIGH priority puts this request ahead of
        // lower-priority ones.
        final ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).setRequestPriority(Priority.HIGH)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
        DataSubscriber<CloseableReference<CloseableImage>> subscriber =
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        // A failed URL is removed from the image service; the fallback loads only
                        // when it is non-null and differs from the failed URL, so a URL is not
                        // retried as its own fallback.
                        getImageService().removeImageUrl(uri);
                        if (fallBackUrl != null && !fallBackUrl.equals(uri)) {
                            postLoadUrl(fallBackUrl);
                        }
                    }

                    @Override
                    public void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Intermediate results are ignored so that only the final image is drawn.
                        if (!dataSource.isFinished()) {
                            return;
                        }

                        CloseableReference<CloseableImage> closeableImage = dataSource.getResult();
                        if (closeableImage != null) {
                            try {
                                // The clone goes to displayCloseableReference, which closes it
                                // after its background conversion, while the reference from
                                // getResult is closed here right away.
                                displayCloseableReference(closeableImage.clone());
                            } finally {
                                CloseableReference.closeSafely(closeableImage);
                            }
                        } else {
                            // A finished fetch that yields no image is handled like a failure: the
                            // URL is removed and the fallback URL is loaded.
                            getImageService().removeImageUrl(uri);
                            postLoadUrl(fallBackUrl);
                        }
                    }
                };

        try {
            // The pipeline fetch starts inside a background task, and the subscription is made in
            // onPostExecute on the UI thread.
            AsyncTask<Void, Integer, DataSource> getDataTask =
                    new AsyncTask<Void, Integer, DataSource>() {
                        @Override
                        protected DataSource doInBackground(Void... params) {
                            return imagePipeline.fetchDecodedImage(imageRequest, null);
                        }

                        @Override
                        protected void onPostExecute(DataSource dataSource) {
                            super.onPostExecute(dataSource);
                            // This executor runs each callback on whichever thread delivers it;
                            // any exception thrown by the subscriber is caught and turned into a
                            // fallback load posted to the main thread.
                            dataSource.subscribe(subscriber, new Executor() {
                                @Override
                                public void execute(Runnable command) {
                                    try {
                                        command.run();
                                    } catch (Exception e) {
                                        postLoadUrl(fallBackUrl);
                                    }
                                }
                            });
                        }
                    };
            getDataTask.execute();
        } catch (Exception e) {
            // If the task cannot be created or started, the fallback is loaded directly on the
            // calling thread.
            loadUrl(fallBackUrl);
        }
    }

    private void loadUrl(String url) {
        PipelineDraweeControllerBuilder controller =
                Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(url));
        // Passing the current controller as the old one lets Fresco reuse it where it can, and the
        // shared listener is attached so callers hear about this load as well.
        setController(controller.setControllerListener(_controllerListener).setOldController(getController()).build());
    }

    /**
     * Looks the service up through ServiceLocator on first use and reuses it afterwards.
     */
    protected ImageServiceInterface getImageService() {
        if (imageService == null) {
            imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return imageService;
    }
}
