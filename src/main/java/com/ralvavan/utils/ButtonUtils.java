/*
 * Static helpers that style views: they pad a button to offset its left drawable, paint a
 * horizontal progress fill as a view's background, and build touch listeners that tint a view
 * while it is pressed. The progress methods clamp the value to 0–100, wrap the fill in a
 * left-anchored ClipDrawable and stack it, alone or above a background, in a LayerDrawable. The
 * listeners apply one filter on press and another on release, cancel or outside touch: on the
 * background when there is one, otherwise on an ImageView's image.
 */
package com.ralvavan.utils;

import view.utils.ViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ButtonUtils {

    public static void centerTextWithDrawables(Button button) {
        // The array holds the left, top, right and bottom drawables in that order, so index 0 is
        // the left drawable.
        Drawable[] drawables = button.getCompoundDrawables();
        if (drawables != null && drawables.length > 0) {
            if (drawables[0] != null) {
                // The left drawable must be a BitmapDrawable for this cast; adding its intrinsic
                // width to the right padding balances the space it takes on the left, so the text
                // sits centered.
                int imageWidth = ((BitmapDrawable) drawables[0]).getIntrinsicWidth();
                button.setPadding(button.getPaddingLeft(), button.getPaddingTop(), button.getPaddingRight() + imageWidth, button.getPaddingBottom());
            }
        }
    }
    
    @SuppressLint("NewApi")
    public static void drawProgressBar9patchBackground(Context context, View view, int nine_patch_resource, int progress) {
        // Out-of-range values are clamped, so -5 draws nothing and 150 draws the full bar.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        
        Drawable progressImage = context.getResources().getDrawable(nine_patch_resource);
        ClipDrawable progressClip = new ClipDrawable(progressImage, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // A ClipDrawable level runs from 0 to 10000, so progress is scaled by 100: progress 42
        // gives level 4200 and shows the left 42% of the nine-patch.
        progressClip.setLevel(progress * 100);
        
        Drawable[] layers = new Drawable[1];
        layers[0] = progressClip;
        
        LayerDrawable background;
        background = new LayerDrawable(layers);
        
        view.setBackground(background);
    }
    
    public static void drawProgressBarBackground(Context context, View view, String background_color, int progress_resource, int progress) {
        Drawable background_bitmap;
        // Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot parse.
        background_bitmap = new ColorDrawable(Color.parseColor(background_color));
        
        drawProgressBarBackground(context, view, background_bitmap, context.getResources().getDrawable(progress_resource), progress);
    }
    
    public static View.OnTouchListener getFilterTouchListener() {
        // The default pressed look is a translucent dark filter in SRC_ATOP mode, which tints only
        // the pixels the target already draws.
        return getFilterTouchListener(new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP));
    }
    
    public static View.OnTouchListener getFilterTouchListener(final ColorFilter pressedColorFilter) {
        // A null default filter means release clears any filter, returning the view to its
        // untinted look.
        return getFilterTouchListener(null, pressedColorFilter);
    }
    
    public static View.OnTouchListener getFilterTouchListener(final ColorFilter defaultColorFilter, final ColorFilter pressedColorFilter) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A view with a background is tinted through it, an ImageView without one is
                // tinted through its image, and any other view gets no tint.
                if (v.getBackground() != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN ) {
                        v.getBackground().setColorFilter(pressedColorFilter);

                        // Padding is captured before the background is re-applied and restored
                        // afterwards, so re-applying it cannot change the view's padding.
                        final int bottom = v.getPaddingBottom();
                        final int top = v.getPaddingTop();
                        final int left = v.getPaddingLeft();
                        final int right = v.getPaddingRight();

                        ViewUtils.applyBackground(v, v.getBackground());
                        
                        v.setPadding(left, top, right, bottom);

                    } else if (event.getAction() == MotionEvent.ACTION_UP 
                            || event.getAction() == MotionEvent.ACTION_OUTSIDE
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {

                        v.getBackground().setColorFilter(defaultColorFilter);

                        final int bottom = v.getPaddingBottom();
                        final int top = v.getPaddingTop();
                        final int left = v.getPaddingLeft();
                        final int right = v.getPaddingRight();

                        ViewUtils.applyBackground(v, v.getBackground());
                        
                        v.setPadding(left, top, right, bottom);
                    }
                } else if (v instanceof ImageView) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN ) {
                        ((ImageView) v).setColorFilter(pressedColorFilter);

                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_OUTSIDE
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageView) v).setColorFilter(defaultColorFilter);
                    }
                }

                // This runs for every event, moves included, so a changed filter is redrawn.
                v.requestLayout();
                v.invalidate();
                
                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still runs.
                return false;
            }
        };
    }
    
    public static void drawProgressBarBackground(Context context, View view, int background_resource, int progress_resource, int progress) {
        Drawable background_bitmap;
        background_bitmap = context.getResources().getDrawable(background_resource);
        
        drawProgressBarBackground(context, view, background_bitmap, context.getResources().getDrawable(progress_resource), progress);
    }
    
    @SuppressLint("NewApi")
    public static void drawProgressBarBackground(Context context, View view, Drawable background_resource, Drawable progress_resource, int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        
        Drawable progressImage = progress_resource;
        ClipDrawable progressClip = new ClipDrawable(progressImage, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressClip.setLevel(progress * 100);
        
        Drawable[] layers = new Drawable[2];
        // Layer order sets drawing order: the background is drawn first and the clipped progress
        // on top, so the unfilled part shows the background.
        layers[0] = background_resource;
        layers[1] = progressClip;
        
        LayerDrawable background;
        background = new LayerDrawable(layers);
        
        view.setBackground(background);
    }
}
