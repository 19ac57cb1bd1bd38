/*
 * Adds page-transition logic on top of BaseAdapter for the pager adapters. Subclasses supply
 * getPage, and createPageTransformer uses it to fetch the pages at two indices, picks a
 * transformer from the next page's parallax settings and applies the PARALLAX feature to both
 * pages. clearParallaxAt and clearParallax undo this by applying PARALLAX mapped to null.
 */
package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.Page;

import reader.pageturn.BasePageTransformer;
import reader.pageturn.TransformerFactory;

import java.util.HashMap;

public abstract class PagerAdapter extends BaseAdapter
{

    private static String LOG_TAG = "PagerAdapter";

    /**
     * Retrieves the page at a given position.
     *
     * @return The page at the given position.
     */
    public abstract Page getPage(final Context context, int index);

    /**
     * Creates the page transformer for the transition between the current page and the next page.
     *
     * @return The page transformer, or null if none applies.
     */
    public BasePageTransformer createPageTransformer(final Context context, int indexCurrent, int indexNext)
    {
        BasePageTransformer res = null;
        Page currentPage = null;
        Page nextPage = null;

        // A negative index on either side returns null without fetching pages or touching any
        // feature.
        if (indexCurrent < 0 || indexNext < 0) {
            return res;
        }

        currentPage = getPage(context, indexCurrent);
        nextPage = getPage(context, indexNext);

        // Only the next page's parallax settings drive the choice. A null next page or missing
        // settings falls through to the verbose log and a null result.
        if (nextPage != null) {
            DocumentSettings parallaxInfos = nextPage.getParallaxSettings();
            if (parallaxInfos != null) {
                DocumentSettings.TransitionType transitionType = parallaxInfos.getTransitionType();
                DocumentSettings.Transition2 transition = parallaxInfos.getTransition();

                // A null transition type falls back to NONE, so the factory is still asked for a
                // transformer.
                if (transitionType != null) {
                    res = TransformerFactory.getInstance().getTransformer(transitionType);
                } else {
                    res = TransformerFactory.getInstance().getTransformer(DocumentSettings.TransitionType.NONE);
                }

                // With a transformer, both pages get the configured transition under PARALLAX.
                // Without one, both get PARALLAX mapped to null, which clears stale parallax while
                // null is returned.
                if (res != null) {
                    res.setOverlayEnabled(parallaxInfos.isInverse());

                    HashMap<Page.PageFeature, Object> feat = new HashMap<>();
                    feat.put(Page.PageFeature.PARALLAX, transition);
                    nextPage.applyFeatures(feat);
                    if (currentPage != null) {
                        currentPage.applyFeatures(feat);
                    } else {
                        Log.e(LOG_TAG, "Current page is null in adapter : impossible.");
                    }
                } else {
                    HashMap<Page.PageFeature, Object> feat = new HashMap<>();
                    feat.put(Page.PageFeature.PARALLAX, null);
                    nextPage.applyFeatures(feat);
                    if (currentPage != null) {
                        currentPage.applyFeatures(feat);
                    } else {
                        Log.e(LOG_TAG, "Current page is null in adapter : impossible.");
                    }
                }
                return res;
            }
        }

        Log.v(LOG_TAG, "No transition found in getPageTransformer.");
        return res;

    }

    public void clearParallaxAt(Context context, int indexCurrent, int indexNext)
    {

        // Unlike createPageTransformer, a negative index here is logged as an error before
        // returning.
        if (indexCurrent < 0 || indexNext < 0) {
            Log.e(LOG_TAG, "Invalid page index in getPageTransformer.");
            return;
        }

        Page currentPage = getPage(context, indexCurrent);
        Page nextPage = getPage(context, indexNext);
        clearParallax(currentPage, nextPage);

    }

    protected void clearParallax(Page currentPage, Page nextPage)
    {
        // Either page may be null, and each null page is skipped.
        HashMap<Page.PageFeature, Object> feat = new HashMap<>();
        feat.put(Page.PageFeature.PARALLAX, null);
        if (nextPage != null) {
            nextPage.applyFeatures(feat);
        }
        if (currentPage != null) {
            currentPage.applyFeatures(feat);
        }
    }

}
