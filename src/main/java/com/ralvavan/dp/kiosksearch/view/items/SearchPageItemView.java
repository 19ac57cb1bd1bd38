/*
 * Shows one page hit from a search: a thumbnail and up to two text lines in which terms wrapped in
 * <em> tags appear bold in the helper color, with the tags removed. bind stores the hit, builds
 * the text and marks the thumbnail as pending. The next onMeasure with a positive cover width then
 * loads the thumbnail once at the measured size. The image service is looked up on first use and
 * kept.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverParams;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.json.PageSearchResult;

import kiosksearch.R;

import searchitems.PageItem;

import view.utils.Pixels;

public class SearchPageItemView extends RelativeLayout {

    private TextView textView;
    private CacheSimpleDraweeView coverView;
    /**
     * The bound hit; loadCover reads its thumbnail ids, so bind must run before the measure pass
     * that loads the cover.
     */
    private PageSearchResult.PageHit page;
    private ImageServiceInterface imageService;
    /**
     * Reset by bind and cleared in onMeasure before loading, so each bind loads the thumbnail
     * once.
     */
    private boolean needsCoverLoad = true;

    public SearchPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void loadCover(int width, int height) {
        // With no thumbnail ids the cover gets null URLs instead of a sized request.
        if(page.getThumbnailIds().size() > 0) {
            Point coverSize = new Point(width, height);
            CoverUrl coverUrl =
                    getImageService().getUrlProvider().setCoverParams(new CoverParams(page.getThumbnailIds()))
                            .setSize(coverSize).getCoverUrl();

            coverView.setImageUrls(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        } else {
            coverView.setImageUrls(null, null);
        }
    }

    /**
     * Bolds and colors every match of the pattern, tags included; the spans stay attached when the
     * text is edited later, so removing the tags shrinks them to the enclosed words.
     */
    public void highlightMatches(SpannableString spannable, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.searchHelperColor)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Deletes group 1 of each match, then resets the matcher on the edited text, because each
     * deletion shifts the later offsets; the loop ends once no match is left, and the pattern must
     * have a group 1.
     */
    public void removeHighlightTags(SpannableStringBuilder spannable, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(spannable);
        while (matcher.find()) {
            spannable.replace(matcher.start(1), matcher.end(1), "");
            matcher.reset(spannable);
        }
    }


    public void bind(PageItem item) {
        needsCoverLoad = true;
        page = item.getPageHit();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Iterator<String> iterator = item.getPageHit().getLines().iterator();
        int i = 0;
        // At most two lines are taken, each prefixed with "… ". A trailing "…" is added only when
        // the lines run out: one line "x" gives "… x…", while three lines give "… a", a line
        // break, "… b" and a final line break.
        for (int maxLoops = 2; (iterator.hasNext()) && (i < maxLoops); i++) {
            spannableStringBuilder.append("… ");
            SpannableString spannableString = new SpannableString(iterator.next());
            // The pattern runs from <em> to the first closing tag and needs at least one character
            // between them; for "a <em>cat</em> b" the span covers offsets 2 to 14, and once the
            // tags are removed it covers just "cat".
            highlightMatches(spannableString, "(<em>)((.(?!<\\/em>))*.)(<\\/em>)");
            spannableStringBuilder.append(spannableString);
            // The whole builder is scanned, but tags from earlier lines are already gone, so only
            // the newly appended line changes.
            removeHighlightTags(spannableStringBuilder, "(<em>|<\\/em>)");

            if (!iterator.hasNext()) {
                spannableStringBuilder.append("…");
            } else {
                spannableStringBuilder.append("\n");
            }
        }

        textView.setText(spannableStringBuilder);
    }


    /**
     * Fetches the service from ServiceLocator on first use and returns the same instance
     * afterwards.
     */
    public ImageServiceInterface getImageService() {
        if (imageService == null) {
            imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return imageService;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        coverView = (CacheSimpleDraweeView) findViewById(R.id.search_page_image_view);
        textView = (TextView) findViewById(R.id.search_page_text_view);
        // Raises the cover by an elevation of 5 converted through Pixels.toPixels.
        ViewCompat.setElevation(coverView, Pixels.toPixels(5));
        if (!isInEditMode()) {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(getContext().getResources(), R.drawable.cover_placeholder, getContext().getTheme());
            GenericDraweeHierarchy hierarchy = coverView.getHierarchy();

            if (drawable != null) {
                hierarchy.setPlaceholderImage(new ScaleTypeDrawable(drawable, ScalingUtils.ScaleType.FIT_CENTER));
            } else {
                hierarchy.setPlaceholderImage(null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isInEditMode()) {
            return;
        }else{
            if(needsCoverLoad && coverView.getMeasuredWidth() > 0){
                needsCoverLoad = false;
                loadCover(coverView.getMeasuredWidth(), coverView.getMeasuredHeight());
            }
        }
    }
}
