/*
 * Gathers static helpers that Android screens call directly; the only state is a synchronized
 * boolean flag and an autofill checker picked once when the class loads. The checker is chosen by
 * OS level, so devices below Android O never load the AutofillManager-based class. Helpers that
 * rely on a system service or a package lookup return false or null, or do nothing, when the
 * service or package is absent, rather than throwing.
 */
package app.securestore;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.StringRes;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import login.ResourceIdsA;
import login.StringIds;
import version.VersionInfo;

@SuppressWarnings({"PMD.AvoidFieldNameMatchingMethodName", "PMD.TooManyMethods"})
public final class UiUtils {
    private static final Pattern emptyPattern = Pattern.compile("");
    private static boolean flag = false;
    private static AutofillChecker checker;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checker = new AutofillManagerChecker();
        } else {
            checker = new NoAutofillChecker();
        }
    }

    // Fills the helpTextFormat string resource with a colour hex and a date string, then parses
    // the result as HTML; when the version string does not match the pattern, the raw version
    // string is used as the date.
    public static Spanned formatDateHtml(Context context) {
        String strDate = VersionInfo.getVersion();
        Matcher m = emptyPattern.matcher(strDate);

        if (m.matches()) {
            // The month is decremented because GregorianCalendar counts months from 0.
            GregorianCalendar gcalendar = new GregorianCalendar(
                Integer.parseInt(m.group(1)),
                Integer.parseInt(m.group(2)) - 1,
                Integer.parseInt(m.group(3)));

            // The long date format follows the device locale, so the same date prints differently
            // per language.
            java.text.DateFormat formatter = DateFormat.getLongDateFormat(context);
            strDate = formatter.format(gcalendar.getTime());
        }

        // Masking with 0x00ffffff drops the alpha byte, e.g. 0xFFD32F2F becomes 0xD32F2F and
        // prints as d32f2f; leading zeros are not kept, so 0xFF0000FF prints as ff.
        int color = (context.getResources().getColor(ResourceIdsA.errorId) & 0x00ffffff);
        String strColor = Integer.toHexString(color);

        String message = context.getString(StringIds.helpTextFormat, strColor, strDate);

        return Html.fromHtml(message);
    }

    // Hides the soft keyboard for each given view's window; with no views, or with no input method
    // service, it does nothing.
    public static void hideKeyboard(Context context, View... textView) {
        InputMethodManager m = (InputMethodManager) context
            .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (m != null) {
            for (View view : textView) {
                m.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    // Shows a dialog with a fixed title and an OK button whose null listener only closes it.
    public static void showMessage(Context context, CharSequence message) {
        new AlertDialog.Builder(context)
            .setTitle(StringIds.dialogTitle)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show();
    }

    public static void showMessageRes(Context context, @StringRes int message) {
        showMessage(context, context.getText(message));
    }

    // Stores the argument as the new flag and returns the value held before; synchronized so the
    // read and the write happen as one step across threads.
    public static synchronized boolean exchangeFlag(boolean oldValue) {
        boolean result = flag;
        flag = oldValue;
        return result;
    }

    // Returns null instead of throwing when the package manager cannot find this app's own
    // package.
    public static ApplicationInfo getAppInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getApplicationInfo(
                context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    public static boolean isAutofillEnabled(Context context) {
        return checker.isEnabled(context);
    }

    @SuppressWarnings("PMD.UnusedPrivateMethod")
    private static class NoAutofillChecker implements AutofillChecker {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }

    private interface AutofillChecker {
        boolean isEnabled(Context context);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @SuppressWarnings("PMD.UnusedPrivateMethod")
    private static class AutofillManagerChecker implements AutofillChecker {
        @Override
        public boolean isEnabled(Context context) {
            // A null manager means the service is not available, which counts as disabled.
            AutofillManager manager = context.getSystemService(AutofillManager.class);
            return manager != null && manager.isEnabled();
        }
    }

    // True only for SUCCESS; any other status, such as missing or outdated services, gives false.
    public static boolean isPlayServicesAvailable(Context context) {
        int result = GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(context)
        ;

        return result == ConnectionResult.SUCCESS;
    }
}
