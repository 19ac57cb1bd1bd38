/*
 * Learns the platform's default notification title colour and text size. It builds a throwaway
 * notification with marker text, inflates its content view and finds the TextView that shows the
 * title marker. The results sit in static fields, filled once on the first getter call; any
 * exception during the probe falls back to black and size 14.
 */
package com.ralvavan.utils.notifications;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NotificationUtils
{
    private static final String COLOR_TITLE_SEARCH_RECURSE_TIP = "SOME_SAMPLE_TEXT";
    private static final String COLOR_TEXT_SEARCH_RECURSE_TIP = "ANOTHER_SAMPLE_TEXT";

    /**
     * Set after the first attempt whether or not it succeeded, so the probe runs at most once per
     * process.
     */
    private static boolean sExtractedInformations = false;

    private static int notification_title_color = Color.BLACK;

    /**
     * Held in scaled pixels once found; stays 0 if the search finds no marker and nothing throws.
     */
    private static float notification_title_size;


    private static void extractColors(Context context)
    {
        try
        {
            Notification.Builder notificationBuilder = new Notification.Builder(context);
            notificationBuilder.setContentTitle(COLOR_TITLE_SEARCH_RECURSE_TIP);
            notificationBuilder.setContentText(COLOR_TEXT_SEARCH_RECURSE_TIP);
            Notification notification = notificationBuilder.build();
            LinearLayout group = new LinearLayout(context);
            // The RemoteViews are inflated under a scratch LinearLayout; any failure here,
            // including a null content view, goes to the catch.
            ViewGroup contentView = (ViewGroup) notification.contentView.apply(context, group);

            recurseGroup(context, contentView);
            group.removeAllViews();
        }
        catch (Exception e)
        {
            notification_title_color = Color.BLACK;
            notification_title_size = 14;
        }

    }


    public static void extractInformations(Context context)
    {
        if (!sExtractedInformations)
        {
            extractColors(context);
            sExtractedInformations = true;
        }
    }

    public static int getNotificationTitleColor(Context context)
    {
        extractInformations(context);

        return notification_title_color;
    }


    public static float getNotificationTitleSize(Context context)
    {
        extractInformations(context);
        return notification_title_size;
    }

    /**
     * Depth-first search for the TextView whose text equals the title marker. Every nested
     * ViewGroup is searched.
     */
    private static void recurseGroup(Context context, ViewGroup gp)
    {
        final int count = gp.getChildCount();
        for (int i = 0; i < count; ++i)
        {
            if (gp.getChildAt(i) instanceof TextView)
            {
                TextView textView = (TextView) gp.getChildAt(i);
                if (COLOR_TITLE_SEARCH_RECURSE_TIP.equals(textView.getText().toString()))
                {
                    notification_title_color = textView.getTextColors().getDefaultColor();
                    notification_title_size = textView.getTextSize();
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager wm = (WindowManager) gp.getContext().getSystemService(Context.WINDOW_SERVICE);
                    wm.getDefaultDisplay().getMetrics(dm);
                    // getTextSize is in pixels, so dividing by scaledDensity gives sp: 42 px at
                    // scaledDensity 3 gives 14.
                    notification_title_size /= dm.scaledDensity;
                }
            }
            else if (gp.getChildAt(i) instanceof ViewGroup)
            {
                recurseGroup(context, (ViewGroup) gp.getChildAt(i));
            }
        }
    }
}
