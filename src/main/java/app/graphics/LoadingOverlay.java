/*
 * Shows or hides a loading overlay inside a container and fades it in or out, inflating it only on
 * the first show. While it is shown, the message and spinner get a colour chosen by its contrast
 * against a solid container background. showLoadingFor shows the overlay and posts a delayed hide
 * on the container.
 */
package app.graphics;

import resource.ids.LayoutRes;

import resource.ids.ResIds;

import resource.ids.Colors;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

public abstract class LoadingOverlay
{
    public static ViewGroup setLoadingVisible(final ViewGroup container, boolean visible)
    {
        final int ovrId = ResIds.loadingOverlay;
        ViewGroup overlay = (ViewGroup) container.findViewById(ovrId);

        // Hiding never inflates, so with no overlay and visible false nothing happens and null is
        // returned.
        if ( overlay==null && visible) {
            LayoutInflater former = LayoutInflater.from( container.getContext() );
            // With attachToRoot true, inflate returns the container itself, so the overlay is
            // looked up again by id.
            View cover = former.inflate(LayoutRes.loadingOverlay,container,true);
            overlay = (ViewGroup) cover.findViewById(ovrId);
        }

        // set loading message color based on background color
        if ( overlay!=null && visible) {
            ProgressBar prg = (ProgressBar) container.findViewById(ResIds.loadingProgress);
            TextView txt = (TextView) container.findViewById(ResIds.loadingMessage);
            
            int col_Message = ContextCompat.getColor(container.getContext(), Colors.loadingMessage);
            int col_Alt = ContextCompat.getColor(container.getContext(), Colors.loadingMessageAlt);
            double thresh = 2.6;
            Drawable bg = container.getBackground();
            if (bg instanceof ColorDrawable) {
                int bgColor = ( (ColorDrawable)bg ).getColor();
                // calculateContrast needs an opaque background, so alpha is forced to full and
                // half-transparent white counts as white.
                int bgAlpha = ColorUtils.setAlphaComponent(bgColor, 0xFF);
                double contrast = ColorUtils.calculateContrast(col_Message, bgAlpha);
                // With a threshold of 2.6, a contrast of 2.0 picks the alternate colour and 4.5
                // keeps the normal message colour.
                if (contrast < thresh) {
                    txt.setTextColor(col_Alt);
                    prg.getIndeterminateDrawable().setColorFilter(col_Alt, PorterDuff.Mode.MULTIPLY);

                } else {
                    txt.setTextColor( col_Message );
                    prg.getIndeterminateDrawable().setColorFilter( col_Message, PorterDuff.Mode.MULTIPLY );
                }

            } else {
                // Image or gradient backgrounds always use the normal message colour.
                txt.setTextColor( col_Message );
                prg.getIndeterminateDrawable().setColorFilter( col_Message, PorterDuff.Mode.MULTIPLY );
            }
        }

        if ( overlay!=null ) {

            overlay.setVisibility( visible ? View.VISIBLE:View.GONE );
            final BaseInterpolator interpolator = visible ? new AccelerateDecelerateInterpolator() : new AccelerateInterpolator();
            // Alpha is reset to its start value first, so each call fades fully from 0 to 1 or
            // from 1 to 0.
            overlay.setAlpha( visible ? 0.f:1.f);
            ViewPropertyAnimator animator = overlay.animate();
            animator.alpha( visible ? 1.f:0.f )
                    .setDuration( overlay.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime) )
                    .setInterpolator(interpolator).start();
        }
        return overlay;
    }

    public static ViewGroup showLoadingFor(final ViewGroup container, long millis)
    {
        ViewGroup overlay = setLoadingVisible(container, true);
        // Each call posts its own hide, which runs even if the overlay was shown again in the
        // meantime.
        container.postDelayed( new Runnable(){

            @Override
            public void run()
            {
                setLoadingVisible( container, false );
            }
        }, millis );
        return overlay;
    }
}
