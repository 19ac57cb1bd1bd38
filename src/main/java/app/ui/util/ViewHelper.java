/*
 * Stateless static helpers for kiosk views. They check connectivity and show a snackbar, size grid
 * cells and screen fractions from resources and display metrics, and read the cover ratio and
 * header height from nested screen data maps. They also drop the framework's running transitions
 * for an activity's decor view and tint progress bar layers. The share path runs from
 * downloadAndShare through shareIssue to buildShareChooser and then sendTrackingEvent, with
 * buildIssueUrl building the link. Theme colors and services all come from the CyneZaManager
 * singleton.
 */
package app.ui.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.ArrayMap;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.cyneza.view.cellview.BaseCellView;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.view.SKSnackbar;

import app.callback2.ResultCallback;
import app.cyneza.CyneZaManager;
import app.theme.ColorTheme;
import builder.ContentBuilder;
import screen.ScreenHeights;
import request.StoreModelRequestManager;

import res.ColorRes;
import res.ConfigBooleans;
import resources.DimenRes;
import res.StringRes;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Class that provides methods to help views.
 */
public class ViewHelper {

    /**
     * With no connection, this shows a no-internet snackbar tinted with the kiosk theme's primary
     * color and returns false. Otherwise it returns true and shows nothing, so callers should stop
     * their network action on false.
     */
    public static boolean checkInternetAndShowSnackbar(View view) {
        if (!Internet.checkInternetConnection(view.getContext())) {
            SKSnackbar.makeNoInternetSnackBar(view, null, CyneZaManager.getInstance().getKioskTheme().getPrimaryColor()).show();

            return false;
        }
        return true;
    }

    /**
     * The cell top padding, cell bottom padding and two cell margins, in pixels. computeCellSize
     * adds this sum to the cell height, not the width.
     */
    public static int getHorizontalPadding(Context context) {
        Resources resources = context.getResources();
        return resources.getDimensionPixelOffset(DimenRes.cellTopPadding)
                + resources.getDimensionPixelOffset(DimenRes.cellBottomPadding)
                + resources.getDimensionPixelOffset(DimenRes.cellMargin) * 2;
    }

    /**
     * Returns (0, 0) when gridWidth is 0 or less, so callers must treat a zero point as no size.
     * If gridHeight is smaller than one column width, a single line is used.
     */
    public static Point computeCellSize(Context context, int gridWidth, int gridHeight, float cellRatio) {


        // The point stays (0, 0) unless gridWidth is positive.
        Point cellSize = new Point();

        final int verticalSpacing = BaseCellView.getVerticalSpacing(context);

        float columnWidth;
        int elementHeight;

        if (gridWidth > 0) {
            // For example, gridWidth 1000, spacing 20 and cellRatio 0.5 give a column width of
            // 490.
            columnWidth = (gridWidth - verticalSpacing) * cellRatio;

            // At least one line is always used. Continuing the example, gridHeight 1500 gives
            // floor(1500 / 490) = 3 lines.
            int lines = Math.max(1, (int) Math.floor(gridHeight / columnWidth));

            // The height per line is divided by cellRatio and the spacing is added back. In the
            // example, round(1500 / 3 / 0.5 + 20) = 1020, and the cell's y then becomes 1020 plus
            // getHorizontalPadding.
            elementHeight = Math.round(gridHeight / (float) lines / cellRatio + verticalSpacing);

            // The fractional column width is truncated toward zero.
            cellSize.x = (int) columnWidth;
            cellSize.y = elementHeight + getHorizontalPadding(context);
        }

        return cellSize;
    }


    /**
     * Method that compute the percent size of the screen according to width/height values.
     * @param context The context to get the screen size.
     * @param orientation The orientation of the screen.
     * @param percentSize The desired percent size of the screen.
     * @param padding Padding to substract.
     * @return The percent size of the screen according to orientation.
     */
    public static int computePercentSize(Context context, int orientation, int percentSize, int padding) {
        // Reads the default display's full size in pixels.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int widthSize;

        // Only the value 11 selects the display height. Every other orientation value uses the
        // width.
        if (11 == orientation) {
            widthSize = size.y;
        } else {
            widthSize = size.x;
        }

        // The padding is removed from both sides before the percentage is taken. For example, 1080
        // px, padding 40 and 50 percent give (1080 - 80) / 100 * 50 = 500.
        return (int) (((float) (widthSize - padding * 2)) / 100f * (float) percentSize);
    }

    /**
     * Returns the cover width/height ratio, or 0.8 when the cover size is unknown.
     * @return a ratio to use
     */
    public static float getCoverRatio(HashMap<String, Object> screenDataModel) {

        // A missing physicalData or cover entry becomes an empty map, so the lookups below fall
        // through to the zero defaults instead of failing.
        HashMap<String, Object> physicalDatas = CollectionsUtils.optHashMapFromMap(screenDataModel, "physicalData", new HashMap<String, Object>());
        HashMap<String, Object> coverMap = CollectionsUtils.optHashMapFromMap(physicalDatas, "cover", new HashMap<String, Object>());

        int height = CollectionsUtils.optIntFromMap(coverMap, "height", 0);
        int width = CollectionsUtils.optIntFromMap(coverMap, "width", 0);

        // A missing or zero dimension falls back to 0.8. Otherwise the ratio is width over height,
        // so width 600 and height 800 give 0.75.
        if (height == 0 || width == 0) {
            return 0.8f;
        }
        else {
            return (float) width / (float) height;
        }
    }

    /**
     * The metadata that a title's issues share: the title's own, or an empty map for none. Its
     * cover size sets the issue cells' cover ratio (see getCoverRatio).
     */
    public static HashMap<String, Object> getIssueMetaDatas(HashMap<String, Object> titleMetaDatas) {
        // A non-null argument is returned as the same instance, so changes to the result also
        // change the title's map.
        return titleMetaDatas != null ? titleMetaDatas : new HashMap<String, Object>();
    }

    /**
     * Reads physicalData.header and hands it to ScreenHeights.heightFromMap. An empty map is
     * passed when either level is absent.
     */
    public static int getHeaderHeight(Context context, HashMap<String, Object> screenDataModel) {
        HashMap<String, Object> physicalDatas = CollectionsUtils.optHashMapFromMap(screenDataModel, "physicalData", new HashMap<String, Object>());
        HashMap<String, Object> outlineMap = CollectionsUtils.optHashMapFromMap(physicalDatas, "header", new HashMap<String, Object>());

        return ScreenHeights.heightFromMap(context, outlineMap);
    }

    // Check the android.transition.TransitionManager.java sRunningTransitions definition
    public static void clearRunningTransitions(Activity activity) {
        try {
            // Reaches the private static field of TransitionManager through reflection, so this
            // depends on the platform keeping that field name.
            Field fld = TransitionManager.class.getDeclaredField("sRunningTransitions");
            fld.setAccessible(true);

            // Unchecked cast to the field's declared shape. The ThreadLocal means only the calling
            // thread's map is visible here.
            ThreadLocal<WeakReference<ArrayMap<View, ArrayList<Transition>>>> runningTransitions
                    = (ThreadLocal<WeakReference<ArrayMap<View, ArrayList<Transition>>>>) fld.get(TransitionManager.class);

            // Returns early when this thread has no map yet or its weak reference has been
            // cleared.
            if (runningTransitions.get() == null ||
                    runningTransitions.get().get() == null) {
                return;
            }

            ArrayMap<View, ArrayList<Transition>> map = runningTransitions.get().get();

            // Only the entry for this activity's decor view is removed. Transitions registered for
            // other views stay in the map.
            View decorView = activity.getWindow().getDecorView();
            if (map.containsKey(decorView)) {
                map.remove(decorView);
            }

        } catch (NoSuchFieldException e) {
            // Only these two reflection failures are caught. They are printed and leave the map
            // unchanged.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void applyProgressColors(Context context, ProgressBar progressBar) {
        int primaryColor;
        int secondaryColor;

        // The themed colors are used only when the config flag is on and the context itself
        // implements ThemeProvider. The resource colors are passed to the theme's resolvers.
        if (context.getResources().getBoolean(ConfigBooleans.themeProgressColors) && context instanceof ColorTheme.ThemeProvider) {
            final ColorTheme.ThemeProvider theme = (ColorTheme.ThemeProvider) context;
            primaryColor = theme.getTheme2().resolveMainColor(ContextCompat.getColor(context, ColorRes.progressMain));
            secondaryColor = theme.getTheme2().resolveAltColor(ContextCompat.getColor(context, ColorRes.progressSecondary));

        } else {
            // Otherwise the kiosk theme's primary dark color is paired with the resource secondary
            // color.
            primaryColor = CyneZaManager.getInstance().getKioskTheme().getPrimaryDarkColor();
            secondaryColor = ContextCompat.getColor(context, ColorRes.progressSecondary);
        }

        // Expects the progress drawable to be a LayerDrawable with at least three layers. Any
        // other drawable fails here with a cast or index error.
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable background = layerDrawable.getDrawable(0);
        Drawable primary = layerDrawable.getDrawable(1);
        Drawable secondary = layerDrawable.getDrawable(2);
        // The background layer is always tinted a fixed near-white, whatever the theme.
        background.setColorFilter(Color.rgb(250, 250, 250), PorterDuff.Mode.SRC_ATOP);
        // Layer 2 takes primaryColor and layer 1 takes secondaryColor, each with SRC_ATOP.
        secondary.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        primary.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
    }

    // type 0 shares the application, any other value shares an issue
    public static String buildShareChooser(Context context, String title, String description, int type, String url) {
        // Returned unchanged when no matching package turns up in the loop.
        String selectedApplicationName = "gmail";

        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        // Lists every activity that accepts a plain-text ACTION_SEND, in the package manager's
        // order.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        String appName = context.getResources().getString(StringRes.appName);

        // Each match gets its own explicit intent, so the chooser can offer it beside the mailto
        // entry.
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setType("text/plain");

            // Email and Gmail packages only set the returned name and are left out of intentList;
            // they are reached through the mailto intent instead. Since later matches overwrite
            // the name, the result is the last match in list order, not the app the user picks.
            if (packageName.contains("android.email") || packageName.contains("android.gm")) {
                selectedApplicationName = packageName.contains("android.email") ? "email" : "gmail";
            } else {
                // Twitter gets its own text strings, while Facebook and all other packages share
                // the generic ones. Type 0 formats with the app name and url; any other type
                // formats with title, description and url.
                if (packageName.contains("twitter")) {
                    selectedApplicationName = "twitter";

                    if (type == 0) {
                        intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(StringRes.shareAppTwitterText), appName, url));
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(StringRes.shareIssueTwitterText), title, description, url));
                    }
                } else if (packageName.contains("facebook")) {
                    selectedApplicationName = "facebook";

                    if (type == 0) {
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(StringRes.shareAppText), appName, url));
                    } else {
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(StringRes.shareIssueText), title, description, url));
                    }
                } else {
                    if (type == 0) {
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(StringRes.shareAppText), appName, url));
                    } else {
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(StringRes.shareIssueText), title, description, url));
                    }
                }

                // Labelled with the package's own label and icon so it looks native in the
                // chooser.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // ACTION_SENDTO with a mailto URI is the chooser's base intent.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")); // only email apps should handle this

        // Type 0 puts the app name in the subject; any other type puts the issue title there.
        if (type == 0) {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), context.getResources().getString(StringRes.shareAppMailSubject), appName));
        } else {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), context.getResources().getString(StringRes.shareIssueMailSubject), title));
        }

        if (type == 0) {
            // The mail body is formatted and then parsed as HTML, so its string resources may
            // carry markup.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(Locale.getDefault(), context.getResources().getString(StringRes.shareAppMailBody), appName, url)));
        } else {
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(Locale.getDefault(), context.getResources().getString(StringRes.shareIssueMailBody), title, description, url)));
        }

        Intent shareChooser = Intent.createChooser(emailIntent, context.getResources().getString(StringRes.shareChooserTitle));
        // The non-mail apps are added as extra initial entries beside the email handlers.
        shareChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));

        // No new-task flag is set, so the context is expected to be an Activity. startActivity
        // returns right away, before the user chooses.
        context.startActivity(shareChooser);

        return selectedApplicationName;
    }

    public static void shareIssue(final Context context, Issue issue, final int type, String issueUrl) {
        // Empty strings are used when the issue or its title is null. The name still comes
        // straight from getName and can be null.
        String title = "";
        String name = "";

        if (issue != null) {
            if (issue.getTitle() != null) {
                title = issue.getTitle().getName();
            }

            name = issue.getName();
        }

        // The issue name is passed as the description argument of the chooser text.
        String selectedAppType = buildShareChooser(context, title, name, type, issueUrl);

        // Tracking is sent even for a null issue, along with whichever app name the chooser loop
        // returned.
        sendTrackingEvent(issue, selectedAppType);
    }

    public static void downloadAndShare(final Context context, final String issueId) {
        // A null or empty id does nothing.
        if (TextUtils.isEmpty(issueId)) {
            return;
        }

        CyneZaManager.getInstance().getKioskKitFactory().getDownloadService().getIssue(issueId, 259,
                new ResultCallback<IssueKiosk>() {

                    // Kept by the callback across invocations, so a successful result survives
                    // later failed calls.
                    private IssueKiosk lastIssue = null;

                    @Override
                    public void onResult(IssueKiosk result, int identifier, ConnectionError connectionError) {
                        // Only successful results replace the stored issue.
                        if (ConnectionError.isSuccess(connectionError)) {
                            lastIssue = result;
                        }

                        // Sharing happens only when bit 0x10000 of the identifier is clear. Calls
                        // with the bit set just record the result, and every call with it clear
                        // and a stored issue opens the chooser again.
                        if ((identifier & 0x10000) == 0) {
                            if (lastIssue != null) {
                                // Type 1 selects the issue share texts, because any nonzero type
                                // counts as an issue.
                                shareIssue(context, lastIssue, 1, buildIssueUrl(context, lastIssue.getId()));
                            }
                        }
                    }
                });

    }

    public static void sendTrackingEvent(Issue issue, String selectedAppType) {
        // A new helper is created on every call, even when nothing is sent afterward.
        StoreModelRequestManager storeModelRequestManager = CyneZaManager.getInstance().getControllerFactory().createHelper();

        final ContentBuilder contentBuilder = ServiceLocator.getInstance().getService(ContentBuilder.class);
        // Nothing is sent when no ContentBuilder is registered with the ServiceLocator.
        if (contentBuilder != null) {
            // The title is null when the issue is null, and the selected app name goes in as
            // metadata.
            contentBuilder.setIssue(issue)
                    .setTitle(issue != null ? issue.getTitle() : null)
                    .setMetadata(selectedAppType)
                    .setPriority(22);
            storeModelRequestManager.handleRequest(contentBuilder);
        }
    }

    public static String buildIssueUrl(Context context, String issueId) {
        // Joins the base URL, the package name and the id with slashes. For example, base B,
        // package p and id 42 give B/p/42.
        return CyneZaManager.getInstance().getConnectionService().getBaseUrl() + "/" + context.getPackageName() + "/" + issueId;
    }
}
