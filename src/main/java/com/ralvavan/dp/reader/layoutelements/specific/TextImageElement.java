/*
 * Shows a word and its definition as a title and subtitle in a white rounded box three quarters of
 * the display width. A corner image sits at the top right, and when the description enables an
 * image with a non-empty path, that image goes to the left of the texts or above them. The
 * constructor builds the views; loadElement fills the texts, applies the text style and creates
 * the BitmapWrappers, whose results arrive in onValidBitmap and onInvalidBitmap. The image wrapper
 * exists only when an image is enabled, so the later calls check it for null. No event well
 * listener is provided.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calmelin.MagazineStyle;
import calmelin.WordDefinition;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;

import app.reader.stats.ResourceIds;
import view.utils.Pixels;
import view.utils.ViewUtils;

/**
 * Class to load the textImage element type.
 */
public class TextImageElement extends LayoutElement<WordDefinition> implements BitmapWrapper.BitmapWrapperListener {

    /**
     * Static, so shared by every instance; passed to the image wrapper's setMaxSize.
     */
    private static int maxImageSize = 100;
    /**
     * Static and computed once from 15 through Pixels.toPixels; zero means it has not been
     * computed yet, so the first instance fixes it for all later ones.
     */
    private static int padding;
    private ImageView imageView;
    private ImageView cornerView;
    private LinearLayout rootLayout;
    private LinearLayout textContainer;
    private TextView titleView;
    private TextView subtitleView;
    private BitmapWrapper imageWrapper;
    private BitmapWrapper cornerWrapper;

    public TextImageElement(Context context) {
        super(context);
        initViews();
    }


    /**
     * Sets the style on texts views
     *
     * @param style the word definition style
     */
    private void applyTextStyle(MagazineStyle style) {
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xFFC01B13);

        // setTextSize(float) takes scaled pixels, so the sizes 20 and 30 follow the user's font
        // scale.
        subtitleView.setTextSize(20);
        titleView.setTextSize(30);

        switch (style) {
            case JL:
                break;
            case MPJL:
                break;
            default:
                break;
        }
    }

    /**
     * Creates the textViews, image view and add them to a vertical LinearLayout
     */
    private void initViews() {
        if (padding == 0) {
            padding = Pixels.toPixels(15);
        }

        // One params object is shared by the title, subtitle and image, each centred in its
        // parent.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER;

        //init title
        titleView = new TextView(getContext());
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setEllipsize(null);

        //init subtitle
        subtitleView = new TextView(getContext());
        subtitleView.setLayoutParams(titleLayoutParams);
        subtitleView.setPadding(0, padding * 2, 0, 0);
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleView.setTextColor(Color.BLACK);

        //init image view
        imageView = new ImageView(getContext());
        imageView.setLayoutParams(titleLayoutParams);

        //init Container for text views and image view
        textContainer = new LinearLayout(getContext());
        // A weight of 1 lets the text column take the width left over beside a LEFT image in the
        // horizontal root.
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textContainer.setLayoutParams(containerLayoutParams);
        textContainer.setOrientation(LinearLayout.VERTICAL);

        //add texts
        textContainer.addView(titleView);
        textContainer.addView(subtitleView);

        //init layout
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        // Multiplying before dividing keeps the integer result exact; for example, a
        // 1080-pixel-wide display gives a box 810 pixels wide.
        int rootLayoutWidth = (DeviceUtils.getDisplaySize(getContext()).x * 3) / 4;
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(rootLayoutWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The margins of 30 are raw pixels, unlike the padding, which goes through Pixels.
        rootLayoutParams.setMargins(30, 30, 30, 30);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setGravity(Gravity.CENTER);

        // Eight radii, one x and y pair per corner, all equal to padding; the null inset and inner
        // radii give a filled rounded shape.
        float[] outerRadii = {padding, padding, padding, padding, padding, padding, padding, padding};
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable rootLayoutBackground = new ShapeDrawable(rr);

        rootLayoutBackground.getPaint().setColor(Color.WHITE);
        ViewUtils.applyBackground(rootLayout, rootLayoutBackground);

        //init cornerImage

        cornerView = new ImageView(getContext());
        FrameLayout.LayoutParams cornerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        cornerParams.gravity = Gravity.TOP | Gravity.RIGHT;
        cornerView.setLayoutParams(cornerParams);

        rootLayout.addView(textContainer);
        this.addView(rootLayout);
        // Added after rootLayout, so the corner image draws over the box at the element's top
        // right.
        this.addView(cornerView);
    }

    @Override
    public void destroyElement() {
        // Destroys each wrapper that exists.
        if (imageWrapper != null) {
            imageWrapper.destroy();
        }
        if (cornerWrapper!= null){
            cornerWrapper.destroy();
        }


    }

    @Override
    public LayoutElementEventWellListener<TextImageElement> getEventWellListener() {
        return null;
    }

    @Override
    public void resetState() {
        // Requires loadElement to have run first; cornerWrapper is only created there.
        cornerWrapper.load();
        if(imageWrapper!= null) imageWrapper.load();
    }

    public void loadPages() {
    }

    @Override
    public void loadElement() {
        // The texts and style come from the description, so that must be set before this runs.
        titleView.setText(description.getWord());
        subtitleView.setText(description.getDefinition());

        applyTextStyle(description.getStyle());
        cornerWrapper = new BitmapWrapper(getContext(), ResourceIds.definitionCorner, this);
        cornerWrapper.preload();

        // The image is shown only when it is enabled and its path is non-empty; otherwise
        // imageWrapper stays null and imageView is never added.
        if (description.isImageEnabled() && !TextUtils.isEmpty(description.getImagePath())) {
            imageWrapper = new BitmapWrapper(getContext(), description.getImagePath(), this);
            imageWrapper.setMaxSize(maxImageSize);
            imageWrapper.preload();

            // For LEFT, imageView goes to index 0 of the horizontal root; for TOP, to index 0 of
            // the text column, where the title also gets top padding to separate it from the
            // image. Any other position leaves imageView out of the layout.
            if (description.getImagePosition() == WordDefinition.ImagePosition.LEFT) {
                rootLayout.addView(imageView, 0);
            } else if (description.getImagePosition() == WordDefinition.ImagePosition.TOP) {
                textContainer.addView(imageView, 0);
                titleView.setPadding(0, padding, 0, 0);
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void unloadElement() {
        // Unloads each wrapper that exists.
        if (imageWrapper != null) {
            imageWrapper.unload();
        }
        if (cornerWrapper!= null){
            cornerWrapper.unload();
        }
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
        // Callbacks are routed by wrapper identity, so a wrapper replaced by a later loadElement
        // no longer updates its view.
        if (wrapper == imageWrapper) {
            // A failed load leaves the view transparent; unlike BlotElement, no reload is tried
            // here.
            imageView.setImageResource(android.R.color.transparent);
        } else if (wrapper == cornerWrapper){
            cornerView.setImageResource(android.R.color.transparent);
        }
    }

    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
        if (wrapper == imageWrapper) {
            imageView.setImageBitmap(bitmap);
        } else if (wrapper == cornerWrapper){
            cornerView.setImageBitmap(bitmap);
        }
    }
}
