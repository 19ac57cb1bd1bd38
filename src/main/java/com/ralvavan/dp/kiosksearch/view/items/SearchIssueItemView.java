/*
 * Shows one issue row in search results. bind fills the page count label, and SearchTextBinder
 * fills the title, subtitle and date. The cover is loaded from the item's cover ids at the
 * measured size whenever a measure pass gives it a positive width. onFinishInflate looks up the
 * child views and sets the label color and placeholder, so it must run before bind or onMeasure.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.service.CoverParams;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import kiosksearch.R;

import searchitems.IssueItem;

public class SearchIssueItemView
        extends RelativeLayout {

    private TextView titleView;
    private TextView dateView;
    private TextView subtitleView;
    private CacheSimpleDraweeView coverView;
    private TextView pagesView;
    private IssueItem item;

    public SearchIssueItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the cover URL through the image service's URL provider from the bound item's covers
     * and the given size, then loads the cached URL alongside the requested one; bind must have
     * run, since item is read here.
     */
    private void loadCover(int width, int height) {
        ImageServiceInterface imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);

        Point coverSize = new Point(width, height);
        CoverUrl coverUrl =
                imageService.getUrlProvider().setCoverParams(new CoverParams(item.getCovers()))
                        .setSize(coverSize).getCoverUrl();

        coverView.setImageUrls(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
    }

    public void bind(IssueItem item) {
        this.item = item;

        // A page count of zero or less hides the label with INVISIBLE, which keeps its space in
        // the layout; otherwise the n_pages plural is chosen and formatted with the count.
        if (item.getPageCount() > 0) {
            pagesView.setVisibility(VISIBLE);
            pagesView.setText(getResources().getQuantityString(R.plurals.n_pages, this.item.getPageCount(), this.item.getPageCount()));
        } else {
            pagesView.setVisibility(INVISIBLE);
        }

        // Publication time is taken as seconds and turned into milliseconds; it is a long, so the
        // multiply cannot overflow an int, e.g. 1700000000 becomes 1700000000000.
        long date = item.getPublicationTime() * 1000;

        SearchTextBinder.bind(this.item.getName(), this.item.getTitleName(), date, titleView, subtitleView, dateView);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.row_cover_title_view);
        subtitleView = (TextView) findViewById(R.id.row_cover_subtitle_view);
        dateView = (TextView) findViewById(R.id.row_cover_creation_date_view);
        pagesView = (TextView) findViewById(R.id.row_cover_pages_view);

        // The label color is set before the edit mode check, so the layout preview shows it too;
        // it is picked through AQColorUtils from the accent color and the label's text size.
        final int textSize = (int) pagesView.getTextSize();
        final int tintColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        final int textColor = AQColorUtils.getForegroundTextColor(Color.WHITE, Color.BLACK, tintColor, textSize);
        pagesView.setTextColor(textColor);

        if (isInEditMode()) {
            return;
        }
        // The placeholder is the cover_placeholder vector scaled to fit; if the vector can't be
        // created, the placeholder is cleared.
        coverView = (CacheSimpleDraweeView) findViewById(R.id.row_cover_view);

        VectorDrawableCompat drawable = VectorDrawableCompat.create(getContext().getResources(), R.drawable.cover_placeholder, getContext().getTheme());
        GenericDraweeHierarchy hierarchy = coverView.getHierarchy();

        if (drawable != null) {
            hierarchy.setPlaceholderImage(new ScaleTypeDrawable(drawable, ScalingUtils.ScaleType.FIT_CENTER));
        } else {
            hierarchy.setPlaceholderImage(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInEditMode()) {
            return;
        }
        // Any measure pass with a positive cover width calls loadCover with the measured size, so
        // the request follows the latest layout.
        if (coverView.getMeasuredWidth() > 0) {
            loadCover(coverView.getMeasuredWidth(), coverView.getMeasuredHeight());
        }
    }
}
