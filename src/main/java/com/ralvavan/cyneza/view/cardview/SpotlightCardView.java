package com.ralvavan.cyneza.view.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import res.KioskSearchLayouts;

import app.widget.chain.LabelledWidget;

import app.content.LayoutType;

import app.widget.view.AbsWidgetView;

/**
 * <p>
 * SpotlightCardView class.
 * </p>
 * 
 */
public class SpotlightCardView extends AbsWidgetView<LabelledWidget> {

    protected WidgetSpotlightView spotlightView;

    /** {@inheritDoc} */
    @Override
    public void onParentScrolled(int parentHeight, int dx, int dy) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getType() {
        return LayoutType.Card.getType();
    }

    public boolean hasStickyHeader() {
        return false;
    }

    /**
     * <p>
     * Constructor for SpotlightCardView.
     * </p>
     * 
     * @param context a {@link android.content.Context} object.
     * @param attrs a {@link android.util.AttributeSet} object.
     * @param defStyle a int.
     */
    public SpotlightCardView(Context context, AttributeSet attrs, int defStyle) {
        // The child is added in the constructor, so spotlightView exists before updateModel can
        // run.
        super(context, attrs, defStyle);
        addSpotlightView();
    }

    /**
     * <p>
     * Constructor for SpotlightCardView.
     * </p>
     * 
     * @param context a {@link android.content.Context} object.
     * @param attrs a {@link android.util.AttributeSet} object.
     */
    public SpotlightCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * <p>
     * Constructor for SpotlightCardView.
     * </p>
     * 
     * @param context a {@link android.content.Context} object.
     */
    public SpotlightCardView(Context context) {
        this(context, null);
    }

    private void addSpotlightView() {
        // attachToRoot is false, so this view's layout params are applied but addView attaches the
        // child once.
        spotlightView = (WidgetSpotlightView)LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.spotlightLayout, this, false);
        addView(spotlightView);
    }

    /** {@inheritDoc} */
    @Override
    protected void applyModelHeight() {

        ViewGroup.LayoutParams params;
        // Always full width and wrap-content height; existing params are changed in place, keeping
        // their type.
        if (getLayoutParams() != null) {
            params = getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            params.width = LayoutParams.MATCH_PARENT;
        } else {
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        setLayoutParams(params);
    }

    /** {@inheritDoc} */
    @Override
    public void updateModel(LabelledWidget model) {
        super.updateModel(model);
        // The superclass update runs first, then the child starts its own load.
        spotlightView.setModel(model);
    }
}
