/*
 * Builds Material Snackbars with texts and colors from app resources. make chooses a text color
 * for the given background. The no-internet and OK variants build on it and add an action button
 * that runs an optional listener after any built-in step. The timeout variant skips make and
 * styles itself directly: a resource background, white text and a white icon inserted before the
 * message. getTextColor and setBackgroundColor stand alone for callers styling their own
 * snackbars.
 */
package com.ralvavan.utils.view;

import view.utils.Pixels;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ralvavan.utils.graphics.AQColorUtils;
import com.google.android.material.snackbar.Snackbar;

import app.res.DrawableRes;
import app.res.ResourceIds;
import app.res.StringResources;

public class SKSnackbar
{

    /**
     * Copies the input into a new spannable and colors its whole length, leaving the input itself
     * unmodified; the exclusive span does not grow, so text appended later stays uncolored.
     */
    public static CharSequence getTextColor(CharSequence input, int color)
    {
        SpannableStringBuilder spannableString = new SpannableStringBuilder().append(input);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, input.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * colorItem is a color resource id, resolved against the snackbar view's context, not a ready
     * color int.
     */
    public static void setBackgroundColor(final Snackbar snackbar, int colorItem)
    {
        final View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), colorItem));
    }

    /**
     * backgroundColor only steers the choice of text color; the snackbar's own background is left
     * as Material draws it.
     */
    public static Snackbar make(View view, CharSequence text, int duration, int backgroundColor)
    {
        Snackbar bar = Snackbar.make(view, text, duration);
        // The 14 sp size, converted to pixels, goes to the color choice together with two
        // candidates: the settings title color and the dark grey default.
        int fontSize = Pixels.toScaledPixels(14);
        int defaultColor = Color.parseColor("#323232");
        int colorItem = ContextCompat.getColor(view.getContext(), ResourceIds.settingsTitleId);
        int textColor = AQColorUtils.getForegroundTextColor(backgroundColor, colorItem, defaultColor, fontSize);
        bar.setTextColor(textColor);
        return bar;
    }

    public static void removeSnackBar()
    {
    }

    /**
     * Stays until it is dismissed or acted on. Its action first opens the system Wi-Fi settings
     * from the clicked view's context and then calls listener, which may be null.
     */
    public static Snackbar makeNoInternetSnackBar(final View v, final OnClickListener listener, int backgroundColor)
    {
        Snackbar snackbar = make(v, v.getContext().getResources().getString(StringResources.noInternetMessage), Snackbar.LENGTH_INDEFINITE, backgroundColor)
                .setAction(v.getContext().getResources().getString(StringResources.wifiSettingsAction),
                new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        view.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        if (listener != null)
                        {
                            listener.onClick(view);
                        }
                    }
                });
        return snackbar;
    }

    /**
     * Shown for the long duration; the OK action does nothing beyond calling listener when one is
     * given.
     */
    public static Snackbar makeOkSnackBar(final View v, String message, final OnClickListener listener, int backgroundColor)
    {
        Snackbar snackbar = make(v, message,
                Snackbar.LENGTH_LONG, backgroundColor)
                .setAction(v.getContext().getResources().getString(StringResources.okButton),
                        new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                if (listener != null)
                                {
                                    listener.onClick(view);
                                }
                            }
                        });
        return snackbar;
    }

    public static Snackbar makeTimeoutSnackBar(final View v, final OnClickListener listener)
    {

        Snackbar snackbar = Snackbar.make(v,
                v.getContext().getResources().getString(StringResources.timeoutMessage),
                Snackbar.LENGTH_INDEFINITE).setAction(v.getContext().getString(StringResources.retryButton),
                new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (listener != null)
                        {
                            listener.onClick(view);
                        }
                    }
                });
        // The background comes from a color resource id resolved through the view's resources
        // rather than from a color int passed in.
        snackbar.getView().setBackgroundColor(v.getResources().getColor(ResourceIds.instructionsTitleId));

        snackbar.setTextColor(Color.WHITE);

        ImageView image = new ImageView(v.getContext());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER;
        image.setLayoutParams(p);
        image.setImageDrawable(VectorDrawableCompat.create(v.getResources(), DrawableRes.timeoutIcon, v.getContext().getTheme()));
        image.setColorFilter(Color.WHITE);

        // Relies on the snackbar view's first child being a LinearLayout that holds the message
        // and the action, and any other layout would make the cast throw. Index 0 places the icon
        // ahead of the message text.
        LinearLayout layout = (LinearLayout) ((Snackbar.SnackbarLayout) snackbar.getView()).getChildAt(0);
        layout.addView(image, 0);

        return snackbar;
    }

}
