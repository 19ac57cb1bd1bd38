/*
 * Loads an image through Fresco and, when an action is set, runs it through a post-processor whose
 * result is put into the bitmap memory cache. setImageUrls builds a processed URL by appending the
 * post-processor name to the image URL; if that URL is already in the memory cache the cached
 * bitmap is shown directly, otherwise a controller fetches the plain URL with the post-processor
 * attached. The post-processor hands a mutable copy of the decoded bitmap to the action, caches
 * and returns its output, and reports input and output through onProcessed. The post-processor
 * must exist before setImageUrls, which gives it the processed URL as its name.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.graphics.ImageUtils;


/**
 * Cached drawee view running the loaded image through a configurable post-processor.
 */
public class PostProcessorCacheDraweeView extends CacheSimpleDraweeView
{

    private String name;
    private String url;
    /**
     * Supplies the image work; when null the post-processor falls back to BasePostprocessor's
     * default processing and setImageUrls makes no callbacks.
     */
    private PostProcessorAction action;
    /**
     * Set by setProcessor, setPostprocessor or the constructor taking an action; the name-only constructor does not create it.
     */
    private CyneZaBasePostProcessor postprocessor;

    public PostProcessorCacheDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
    }

    public PostProcessorCacheDraweeView(Context context)
    {
        super(context);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Leaves postprocessor null, so loads run with no post-processing until setProcessor or
     * setPostprocessor is called.
     */
    public PostProcessorCacheDraweeView(Context context, String postProcessorName)
    {
        super(context);
        this.name = postProcessorName;
    }

    private void createPostProcessor()
    {
        // Each call builds a new instance, replacing any post-processor given to setPostprocessor;
        // its inherited name stays unset until the next setImageUrls.
        postprocessor = new CyneZaBasePostProcessor()
        {

            @Override
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory context)
            {
                if (action != null)
                {

                    // The pipeline owns sourceBitmap, so the action gets a mutable copy it may
                    // change in place.
                    Bitmap copyOfSourceBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

                    CloseableReference<Bitmap> modifModifiedImage = action.process(copyOfSourceBitmap, context);
                    if (modifModifiedImage != null)
                    {
                        action.onProcessed(copyOfSourceBitmap, modifModifiedImage.get());

                        CloseableReference<?> newBitmap = null;
                        CloseableReference<CloseableImage> bitmapRef = null;
                        CacheKey newBitmapDataSourceHandle = null;
                        try
                        {
                            // "name" here is the post-processor's own request URL
                            ImageRequest imageRequestOfNewBitmap = ImageRequest.fromUri(name);
                            // Key for the processed result, derived from the processed URL held in
                            // the inherited name field.
                            newBitmapDataSourceHandle = DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(imageRequestOfNewBitmap, this);
                            bitmapRef = CloseableReference.of(new CloseableStaticBitmap(modifModifiedImage,
                                    ImmutableQualityInfo.FULL_QUALITY, 0));
                            // The cache hands back a reference of its own; it and bitmapRef are
                            // closed in finally, so this method keeps neither after returning.
                            newBitmap = Fresco.getImagePipelineFactory().getBitmapMemoryCache().cache(newBitmapDataSourceHandle, bitmapRef);

                            Bitmap tempBitmap = action.provideBitmap(ImageUtils.toBitmap(bitmapRef));
                            // A null from provideBitmap means the action's output is returned to
                            // the pipeline as is, and ownership of that reference passes to the
                            // pipeline.
                            if (tempBitmap == null)
                            {
                                return modifModifiedImage;
                            }

                            // Otherwise a new bitmap the size of provideBitmap's result is taken
                            // from the pipeline's bitmap factory and filled from it.
                            CloseableReference<Bitmap> referenceOfNewBitmap = Fresco.getImagePipelineFactory().getPlatformBitmapFactory().createBitmap(
                                    tempBitmap.getWidth(), tempBitmap.getHeight());
                            Bitmap newBitmapResult = referenceOfNewBitmap.get();

                            // Pixel-by-pixel copy: a 1000x500 bitmap takes 500,000 getPixel and
                            // 500,000 setPixel calls.
                            for (int x = 0; x < newBitmapResult.getWidth(); x++)
                            {
                                for (int y = 0; y < newBitmapResult.getHeight(); y++)
                                {
                                    newBitmapResult.setPixel(x, y, tempBitmap.getPixel(x, y));
                                }
                            }
                            // The action's output is closed because the new bitmap replaces it as
                            // the returned result.
                            CloseableReference.closeSafely(modifModifiedImage);
                            return referenceOfNewBitmap;
                        }
                        finally
                        {
                            CloseableReference.closeSafely(bitmapRef);
                            CloseableReference.closeSafely(newBitmap);
                        }
                    }
                    // Reached when action.process returned null; onProcessed gets a null output
                    // before default processing runs.
                    action.onProcessed(copyOfSourceBitmap, null);
                }
                return super.process(sourceBitmap, context);
            }

            @Override
            public String getName()
            {
                // Returns the view's name field, not the processed URL held in the inherited name
                // that process uses.
                return PostProcessorCacheDraweeView.this.name;
            }

        };
    }

    @Override
    public void setImageUrls(String localPlaceHolderUrl, String urlToLoad)
    {
        // Clears the previous image from the hierarchy before the new load.
        getHierarchy().reset();

        // If not connected, drop the remote URL from the image service and fall back to the local placeholder
        ConnectivityManager conMan = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMan.getActiveNetworkInfo();

        // Offline means no active network, or one that is unavailable or not connected.
        if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected())
        {
            // When offline and the two differ, the remote URL is dropped from the image service
            // and the placeholder is loaded instead; equal values are left unchanged.
            if (!TextUtils.equals(localPlaceHolderUrl, urlToLoad))
            {
                getImageService().removeImageUrl(urlToLoad);
                urlToLoad = localPlaceHolderUrl;
            }
        }

        if (urlToLoad == null && localPlaceHolderUrl == null)
        {
            return;
        }

        // urlToLoad is used whenever it is non-null; the placeholder only otherwise.
        if (urlToLoad != null)
        {
            url = urlToLoad;
        }
        else
        {
            url = localPlaceHolderUrl;
        }

        String processedUrl = combineUrlParams(url, this.name);
        if (this.postprocessor != null)
        {
            // process builds its cache key from this name, so it must be the processed URL; with
            // no post-processor nothing is set.
            this.postprocessor.setName(processedUrl);
        }

        // Request for the processed URL, used only to look up an already processed bitmap in
        // memory.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(processedUrl)).//
                setRequestPriority(Priority.HIGH).//
                setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).//
                build();

        // Request for the plain URL: looked up in memory for the onProcessed input, and used for
        // the fetch when no processed bitmap is cached.
        ImageRequest tempImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).//
                setRequestPriority(Priority.HIGH).//
                setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).//
                build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Both lookups use only the bitmap memory cache; a null getResult below is handled as a
        // miss.
        DataSource<CloseableReference<CloseableImage>> referenceOfImageFetched = imagePipeline.fetchImageFromBitmapCache(imageRequest, null);
        DataSource<CloseableReference<CloseableImage>> tempDataSourceReference = imagePipeline.fetchImageFromBitmapCache(tempImageRequest, null);
        try
        {
            CloseableReference<CloseableImage> reference = referenceOfImageFetched.getResult();

            if (reference != null)
            {
                try
                {
                    BitmapDrawable newDrawable = ImageUtils.toDrawable(getResources(), reference);

                    if (newDrawable != null)
                    {
                        // Fire the process with the new bitmap
                        if (action != null)
                        {
                            // The return value of provideBitmap is not used on this path.
                            action.provideBitmap(newDrawable.getBitmap());
                        }

                        // Clearing the controller keeps an earlier controller from replacing the
                        // image set directly on the hierarchy.
                        setController(null);

                        // Progress 1 with immediate true shows the drawable as the final image
                        // without a fade.
                        getHierarchy().setImage(newDrawable, 1, true);

                        if (action != null)
                        {

                            // onProcessed receives the plain URL's cached bitmap as input when it
                            // is in memory; otherwise the processed bitmap is passed as both input
                            // and output.
                            CloseableReference<CloseableImage> tmpReference = tempDataSourceReference.getResult();
                            if (tmpReference != null)
                            {
                                try
                                {
                                    Bitmap tempBitmap = ImageUtils.toBitmap(tmpReference);

                                    action.onProcessed(tempBitmap, newDrawable.getBitmap());
                                }
                                finally
                                {
                                    CloseableReference.closeSafely(tmpReference);
                                }
                            }
                            else
                            {
                                action.onProcessed(ImageUtils.toBitmap(reference), newDrawable.getBitmap());
                            }
                        }
                    }
                }
                finally
                {
                    CloseableReference.closeSafely(reference);
                }
            }
            else
            {
                // Request to loading process should fire
                AbstractDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();

                // A cache miss fetches the plain URL with the post-processor attached, so process
                // runs on the decoded image; if postprocessor is null, no processing is set.
                controller.setImageRequest(ImageRequestBuilder.fromRequest(tempImageRequest).setPostprocessor(this.postprocessor).build());

                setController(controller.build());
            }
        }
        finally
        {
            // Both lookups are closed in every case; references taken from them were closed
            // separately above.
            referenceOfImageFetched.close();
            tempDataSourceReference.close();
        }
    }

    public static String combineUrlParams(String url, String urlParams)
    {
        // Plain string join with "&", with no encoding and no check for an existing query.
        return url + "&" + urlParams;
    }

    public String getPostProcessorName()
    {
        return name;
    }

    public CyneZaBasePostProcessor getPostprocessor()
    {
        return postprocessor;
    }

    public String getUrl()
    {
        return url;
    }

    /**
     * Builds the post-processor at once, so it is ready for the first setImageUrls.
     */
    public PostProcessorCacheDraweeView(Context context, String postProcessorName, PostProcessorAction action)
    {
        super(context);
        this.name = postProcessorName;
        this.action = action;
        createPostProcessor();
    }

    public void setImageUrl(String localPlaceHolderUrl)
    {
        // The argument becomes urlToLoad with a null placeholder; when offline it is removed from
        // the image service, both values become null and nothing is loaded.
        setImageUrls(null, localPlaceHolderUrl);
    }

    public void setPostProcessorName(String postProcessorName)
    {
        // Changes what getName reports and the next processed URL; an existing post-processor
        // keeps its old processed URL until setImageUrls runs again.
        this.name = postProcessorName;
    }

    public void setPostprocessor(CyneZaBasePostProcessor postprocessor)
    {
        // The given post-processor is used as is; setImageUrls still sets its name to the
        // processed URL.
        this.postprocessor = postprocessor;
    }

    /**
     * Call before setImageUrls, since the new post-processor gets its name only there.
     */
    public void setProcessor(String postProcessorName, PostProcessorAction action)
    {
        this.name = postProcessorName;
        this.action = action;

        createPostProcessor();
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Post-processor with a settable name field; in this view that field holds the processed URL,
     * while getName is overridden to return the view's name.
     */
    public abstract static class CyneZaBasePostProcessor extends BasePostprocessor
    {

        protected String name;

        public void setName(String postprocessorName)
        {
            this.name = postprocessorName;
        }

    }

    public interface PostProcessorAction
    {
        /**
         * Gets a mutable copy of the decoded bitmap; a null result makes the post-processor report
         * a null output and use default processing.
         */
        public CloseableReference<Bitmap> process(Bitmap hdBitmap, PlatformBitmapFactory context);

        /**
         * Called with the input the action saw and its output; output may be null.
         */
        public void onProcessed(Bitmap sdBitmap, Bitmap processed);

        /**
         * A non-null return makes the post-processor return a pixel copy of this bitmap instead of
         * process's output; setImageUrls ignores the return value.
         */
        Bitmap provideBitmap(Bitmap bitmap);
    }

}
