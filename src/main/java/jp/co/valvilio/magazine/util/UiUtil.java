package jp.co.valvilio.magazine.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Date;

import jp.co.valvilio.magazine.MagazineApplication;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.activity.B2BLoginActivity;
import jp.co.valvilio.magazine.activity.B2BWifiTermsOfUseActivity;
import jp.co.valvilio.magazine.activity.BaseToolbarActivity;
import jp.co.valvilio.magazine.activity.InternalBrowserActivity;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.fragment.dialog.AppDialogOnViewerFragment;
import jp.co.valvilio.magazine.fragment.dialog.CommonMessageDialog;
import jp.co.valvilio.magazine.fragment.dialog.SubscriptionDialogFragment;
import coachmark.CoachMark;

public class UiUtil {
    private static UiUtil instance;

    public static UiUtil getInstance() {
        if (instance == null) {
            instance = new UiUtil();
        }

        return instance;
    }

    public static void showErrorResource(final Context context, final int stringId) {
        showErrorDialog(context, context.getText(stringId));
    }

    /**
     * @param ratio - ratio value between 0 and 1 (i.e. x / width or y / height)
     * @param dimension - dimension of action view (i.e. mImageView.getHeight() or mImageView.getWidth())
     * @param pinDimension - dimension of pin (either pin height or pin width)
     * @param rootCanvasPadding - padding of root canvas (if do not want to set px in code, better just check xml layout)
     * @param rootCanvasPaddingTop - padding top of root canvas (if do not want to set px in code, better just check xml layout)
     * @param minValue - minimum value of the position of the pin
     * @param maxValue - maximum value of the position of the pin
     * @return suitable position for the pin
     */
    public static int clampPosition(float ratio, int dimension, int pinDimension, int rootCanvasPadding, int rootCanvasPaddingTop, int minValue, int maxValue) {
        // Centres the pin on the ratio point, shifts it by the canvas paddings, then clamps it
        // into [minValue, maxValue].
        int position = (int) (ratio * dimension) - pinDimension/2 + rootCanvasPadding - rootCanvasPaddingTop;

        if (position < minValue) {
            position = minValue;
        } else if (position > maxValue) {
            position = maxValue;
        }

        return position;
    }

    /**
     * @param minValue - base value that the scaled ratio is added to
     * @param maxValue - maximum value of value, if out of range then return maxValue
     * @param midValue - actual minimum value
     * @param valueRange - max value - min value
     * @param ratio - ratio value between 0 and 1 (i.e. x / width or y / height)
     * @return the value raised to at least midValue, then limited to at most maxValue
     */
    public static int clampValue(int minValue, int maxValue, int midValue, int valueRange, float ratio) {
        // Distance from the centre, scaled from 0 to 1: a ratio of 0.5 gives minValue, while 0 or
        // 1 gives minValue + valueRange.
        int value = (int) ((Math.abs(0.5 - ratio) * 2) * valueRange) + minValue;

        // midValue acts as the lower bound and is applied before maxValue, so maxValue wins if
        // midValue is greater.
        if (value <= midValue) {
            value = midValue;
        }
        if (value > maxValue) {
            value = maxValue;
        }

        return value;
    }

    /**
     * Returns null when Play Services is unavailable, so callers must check for null.
     */
    public static GoogleApiClient createGoogleApiClient(final FragmentActivity activity, boolean isPrimary) {
        if (!isPlayServicesAvailable(activity)) {
            return null;
        }

        GoogleApiClient googleApiClient;
        if (isPrimary) {
            // Primary and secondary clients use different auto-manage ids, because one activity
            // cannot register two clients under the same id.
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, 99991, null)
                    .addApiIfAvailable(Auth.CREDENTIALS_API)
                    .build();
        } else {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, 99992, null)
                    .addApiIfAvailable(Auth.CREDENTIALS_API)
                    .build();
        }

        return googleApiClient;

    }

    /**
     * Preview and B2B users never see these dialogs; other users see them until the key has been
     * set.
     */
    public static boolean shouldShowDialog(final SharedPrefUtil.BOOLEAN_KEY key){
        if (LoginManager.getInstance().isPreviewUser()) {
            return false;
        }
        if (LoginManager.getInstance().isB2bLoggedIn()) {
            return false;
        }
        return !key.get();
    }

    private static boolean isPlayServicesAvailable(final Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private static void showErrorDialog(Context context, CharSequence message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.user__error_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Setup the behavior of the 'login with google or other' view
     *
     * @param activity          the current activity
     * @param socialLoginIntent the rendezvous intent for google / other social login
     * @param containerId       the id of the container for the 'other' login button
     */
    public void setupOtherLoginLink(final Activity activity, final Intent socialLoginIntent, int containerId) {
        TextView link = ((TextView) activity.findViewById(containerId).findViewById(R.id.external_link_text));
        link.setText(R.string.ssologin_button_login_with_other);
        link.setOnClickListener(v -> onOtherLoginClick(activity, socialLoginIntent, v));
    }

    /**
     * Setup the behavior of the b2b magazine login button
     *
     * @param activity    the current activity
     * @param containerId the id of the container for the b2b login button
     */
    public void setupB2BLoginButton(final Activity activity, int containerId) {
        activity.findViewById(containerId).setOnClickListener(v -> onB2BLoginClick(activity, v));
    }

    /**
     * Setup the behavior of the b2b wifi terms page link
     *
     * @param activity    the current activity
     * @param containerId the id of the container for the terms link button
     */
    public void setupB2BWifiTermsLink(final Activity activity, int containerId) {
        activity.findViewById(containerId).setOnClickListener(v -> onB2BWifiTermsClick(activity, v));
    }

    public void setupExternalLink(final BaseToolbarActivity activity, int containerId, int externalLinkText, int externalUrl) {
        TextView link = ((TextView) activity.findViewById(containerId).findViewById(R.id.external_link_text));
        link.setText(activity.getString(externalLinkText));
        link.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(externalUrl)));
            activity.startActivity(browserIntent);
        });
    }

    public void openUrlInBrowser(final BaseToolbarActivity activity, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browserIntent);
    }

    public void setupLogoutButton(final Activity activity, int containerId) {
        activity.findViewById(containerId).setOnClickListener(v -> logoutAndRestart(activity, v));
    }

    private static void onOtherLoginClick(final Activity activity, final Intent intent, View v) { // NOSONAR - Required as listener
        activity.startActivityForResult(intent, 1);
    }

    private static void onB2BLoginClick(final Activity activity, View v) { // NOSONAR - Required as listener
        Navigator.getInstance().openActivity(activity, B2BLoginActivity.class);
    }

    private static void onB2BWifiTermsClick(final Activity activity, View v) { // NOSONAR - Required as listener
        Navigator.getInstance().openBrowser(activity, B2BWifiTermsOfUseActivity.class, InternalBrowserActivity.PageType.B2BWIFI_TERMS_OF_USE);
    }

    private static void logoutAndRestart(final Activity activity, View v) { // NOSONAR - Required as listener
        LoginManager.getInstance().clearUser();
        Navigator.getInstance().redirectToHome(activity);
    }

    public void showError(final FragmentActivity activity, final String error) {
        showErrorOnUiThread(activity, error, null);
    }

    /**
     * Show error dialog with just a message
     *
     * @param activity
     * @param error
     * @param positiveAction
     */
    public void showErrorOnUiThread(final FragmentActivity activity, final String error, final Runnable positiveAction) {
        // Safe to call from background threads, since the dialog is always shown on the UI thread.
        activity.runOnUiThread(() -> showErrorMessage(activity, error, positiveAction));
    }

    public void showRemExceptionOnly(final FragmentActivity activity, final RemException remException) {
        showRemException(activity, remException, null);
    }

    public void showRemException(final FragmentActivity activity, final RemException remException, final Runnable positiveAction) {
        final RemException finalRemException;
        // A null exception is shown as an UNKNOWN error instead of failing.
        if (remException == null) {
            finalRemException = new RemException(RemException.Type.UNKNOWN);
        } else {
            finalRemException = remException;
        }

        showErrorOnUiThread(activity, finalRemException.getErrorText(activity), positiveAction);
    }

    /**
     * Show a message dialog that finishes the activity when confirmed
     *
     * @param activity
     * @param messageId
     * @param showCancel whether a cancel button is shown as well
     */
    public void showFinishActivityDialog(final FragmentActivity activity, int messageId, boolean showCancel) {
        CommonMessageDialog dialog = new CommonMessageDialog();
        dialog.setMessage(activity.getString(messageId));
        dialog.setPositiveLabel(activity.getString(R.string.ok));
        dialog.setPositiveAction(() -> activity.finish());
        if (showCancel) {
            dialog.setNegativeLabel(activity.getString(R.string.cancel));
        }
        dialog.show(activity.getSupportFragmentManager(), "finishActivity");
    }

    public void showPreviewDialog(FragmentManager fragment) {
        SubscriptionDialogFragment.show(fragment,
                SubscriptionDialogFragment.DialogType.PREVIEW_DIALOG,
                SubscriptionDialogFragment.ScreenType.VIEWER,
                null,
                null,
                null);
    }
    public void showAppDialogOnViewer(FragmentManager fragment) {
        AppDialogOnViewerFragment appDialogOnViewerFragment = new AppDialogOnViewerFragment();
        appDialogOnViewerFragment.showDialog(fragment);
    }

    public void showPreviewExceptionDialog(FragmentManager fragment) {
        SubscriptionDialogFragment.show(fragment,
                SubscriptionDialogFragment.DialogType.PREVIEW_DIALOG_IN_EXCEPTION,
                SubscriptionDialogFragment.ScreenType.VIEWER,
                null,
                null,
                null);
    }

    /**
     * Show error dialog with a message and a positive action
     *
     * @param activity
     * @param error
     * @param positiveAction
     */
    private static void showErrorMessage(final FragmentActivity activity, final String error, final Runnable positiveAction) {
        CommonMessageDialog errorMessageDialog = new CommonMessageDialog();
        errorMessageDialog.setTitle(activity.getString(R.string.error_dialog_title))
                .setHtmlMessage(error)
                .setPositiveLabel(activity.getString(R.string.ok));
        errorMessageDialog.setPositiveAction(positiveAction);
        // Showing a fragment can throw after state has been saved, so the failure is logged
        // instead of crashing.
        try {
            errorMessageDialog.show(activity.getSupportFragmentManager(), "error");
        } catch (Exception exception) {
            AppLogger.instance.error("unable to show error message", exception);
        }
    }

    public Drawable createIconDrawable(int drawableId, int stringResId) {
        Context context = MagazineApplication.getAppContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so it must be measured and laid out by hand before it can be
        // drawn.
        View rootView = inflater.inflate(R.layout.content_reader_icon, null);
        ImageView iconImage = (ImageView) rootView.findViewById(R.id.icon_image);
        iconImage.setImageResource(drawableId);
        TextView iconText = (TextView) rootView.findViewById(R.id.icon_text);
        String text = context.getString(stringResId);
        iconText.setText(text);

        // measure and lay out the detached view so it can be drawn into a bitmap
        rootView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bitmap is sized from the measured view, so the measure call has to run first.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getMeasuredWidth(), rootView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        rootView.draw(canvas);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * @param date the date to check
     * @return true if the date is less than ten days ago
     */
    public boolean isRecent(Date date) {
        if (date == null) {
            return false;
        }

        // 864000000 ms equals 10 days; future dates also count as recent.
        return (System.currentTimeMillis() - date.getTime()) < 864000000L;
    }

    public void showKeyboard(View view) {
        InputMethodManager inputMgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardForViews(Context context, View... views) {
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input service is unavailable.
        if (inputMgr != null) {
            for (View view : views) {
                inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Highlights either the first or the second tab of the given layout
     *
     * @param context
     * @param layout          layout holding the two tabs
     * @param firstTabSelected true to highlight the first tab, false for the second one
     */
    public void updateTabSelection(Context context, LinearLayout layout, boolean firstTabSelected) {
        // Expects each tab to be a FrameLayout whose child 0 is an ImageView and child 1 is a
        // TextView.
        FrameLayout firstTab = (FrameLayout) layout.getChildAt(0);
        ((ImageView) firstTab.getChildAt(0)).setImageResource(firstTabSelected ? 2131231356 : 2131231355);
        ((TextView) firstTab.getChildAt(1))
                .setTextColor(context.getResources().getColor(firstTabSelected ? R.color.primary_orange : R.color.primary_deep_blue));
        FrameLayout secondTab = (FrameLayout) layout.getChildAt(1);
        ((ImageView) secondTab.getChildAt(0))
                .setImageResource(firstTabSelected ? R.drawable.icon_article : R.drawable.icon_article_active);
        ((TextView) secondTab.getChildAt(1))
                .setTextColor(context.getResources().getColor(firstTabSelected ? R.color.primary_deep_blue : R.color.primary_orange));
    }

    public static Point calculatePopupPoint(CoachMark.Dimensions<Integer> viewDimensions, int popupWidth,
                                     int popupHeight, int screenWidth, int screenHeight, int margin, boolean flipHorizontal) {
        int watermarkWidth = viewDimensions.getWidth();
        int popupOffsetX = (watermarkWidth - popupWidth) / 2;
        int popupX = viewDimensions.getX() + popupOffsetX;

        // Vertical: the popup goes above the watermark unless it would overflow the top. With
        // flipHorizontal, it goes below unless it would overflow the bottom.
        int popupAboveWatermarkY = viewDimensions.getY() - popupHeight;
        int popupBelowWatermarkY = viewDimensions.getY() + viewDimensions.getHeight();

        int popupY;
        if (flipHorizontal) {
            boolean isPopupBelowScreen = popupBelowWatermarkY + popupHeight > screenHeight;
            if (isPopupBelowScreen) {
                popupY = popupAboveWatermarkY; // display above
            } else {
                popupY = popupBelowWatermarkY; // display below
            }
        } else {
            if (popupAboveWatermarkY < 0) {
                popupY = popupBelowWatermarkY; // display below
            } else {
                popupY = popupAboveWatermarkY; // display above
            }
        }

        int popupX2;
        // Centred horizontally over the watermark, then pushed inside the side margins. If the
        // popup is wider than the screen minus both margins, the right edge takes priority.
        if (popupX < margin) {
            popupX2 = margin;
        } else if (popupX + popupWidth > screenWidth - margin) {
            popupX2 = screenWidth - popupWidth - margin;
        } else {
            popupX2 = popupX;
        }

        return new Point(popupX2, popupY);
    }

    /**
     * Limit downloading magazines has reached the maximum
     */
    public void showDownloadLimitDialog(final FragmentActivity activity) {
        final Resources resources = MagazineApplication.getAppContext().getResources();
        CommonMessageDialog alertDialog = new CommonMessageDialog();
        alertDialog.setTitle(resources.getString(R.string.download_error_title))
                .setMessage(resources.getString(R.string.download_limit))
                .setPositiveLabel(resources.getString(R.string.ok));
        alertDialog.show(activity.getSupportFragmentManager(), "download_dialog_tag");
    }

    /**
     * Opens the settings page of this app
     * @param currentActivity
     * @param requestCode
     */
    public void openAppSettings(Activity currentActivity, int requestCode) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uses a package: URI, which opens this app's details page in Settings.
        i.setData(Uri.fromParts("package", currentActivity.getApplicationInfo().packageName, null));
        currentActivity.startActivityForResult(i, requestCode);
    }

    private UiUtil() {
    }
}
