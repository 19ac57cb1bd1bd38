/*
 * Builds analytics events about device state, credential strategies, errors, login failures and
 * verification, and hands each one to ExternalEventSender under a fixed event name.
 * getDeviceStateFlags supplies a flag string shared by the error report and the init event.
 * reportSadParrot turns a throwable's cause chain, or the caller's own stack, into text that
 * deflateToBase64 compresses and encodes. singleEntryMap gives each event a mutable map so callers
 * can add more keys.
 */
package jp.co.valvilio.sdtd.user.internal;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.android.volley.AuthFailureError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import jp.co.valvilio.api.rae.engine.EngineException;

import app.securestore.UiUtils;

import analytics2.ExternalEventSender;

public class ReportLogger {

    /**
     * Compresses input with zlib framing at best compression and returns it as Base64 text, or
     * null if writing fails.
     */
    private static String deflateToBase64(byte[] input) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, false);
        try {
            ByteArrayOutputStream base64Output = new ByteArrayOutputStream();
            Base64OutputStream base64Encoder = new Base64OutputStream(base64Output, 11);
            try (DeflaterOutputStream deflaterStream = new DeflaterOutputStream(base64Encoder, deflater)) {
                deflaterStream.write(input);
                deflaterStream.finish();
            }
            // Read only after the streams are closed, so the deflated bytes and the encoder's
            // final bytes have been flushed.
            return new String(base64Output.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException exc) {
            //unlikely
            return null;
        } finally {
            // The deflater was supplied to the stream, so closing the stream does not release its
            // native memory; end must be called here.
            deflater.end();
        }
    }

    /**
     * Each frame becomes one indented line, so an empty array gives an empty string.
     */
    private static String stackTraceToString(StackTraceElement[] stack) {
        StringBuilder s = new StringBuilder();
        for (StackTraceElement e : stack) {
            s.append(" ").append(e).append("\n");
        }
        return s.toString();
    }

    /**
     * Returns the tokens that apply, in fixed order and without separators, or an empty string if
     * none apply; when all of the keyguard and power checks hold, the string begins
     * '+keylocked+screenlocked+secure+noninteractive'.
     */
    public static String getDeviceStateFlags(Context app) {
        StringBuilder flags = new StringBuilder();
        KeyguardManager keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing system service just skips its tokens instead of failing.
        if (keyguardManager != null) {
            if (keyguardManager.isKeyguardLocked()) {
                //keyguard is currently shown
                flags.append("+keylocked");
            }
            if (keyguardManager.isDeviceLocked()) {
                //device requires authorisation to use
                flags.append("+screenlocked");
            }
            if (keyguardManager.isDeviceSecure()) {
                //device is pattern/pin/pass protected
                flags.append("+secure");
            }
        }
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            if (!powerManager.isInteractive()) {
                //screen is off
                flags.append("+noninteractive");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (UserManagerCompat.isUserUnlocked(app)) {
                flags.append("+userlocked");
            }
        }
        return flags.toString();
    }

    private static Map<String, Object> singleEntryMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Reports which credential helpers the app can use, nested under 'strategies'; the inner map
     * may be empty. Example: services available, no 'asset_statements' meta-data and autofill on
     * gives {smart-lock: standalone, password-manager: true}.
     */
    static void reportSmartLockStrategies(Context app) {
        ApplicationInfo appInfo = UiUtils.getAppInfo(app, PackageManager.GET_META_DATA);
        // Falls back to an empty bundle so the lookup below never fails when the app info or its
        // meta-data is missing.
        Bundle metaData = appInfo == null || appInfo.metaData == null ? new Bundle() : appInfo.metaData;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int playServicesAvailable = apiAvailability.isGooglePlayServicesAvailable(app);
        String assocApp;
        switch (playServicesAvailable) {
            case ConnectionResult.SUCCESS: {
                assocApp = metaData.get("asset_statements") != null ? "site-associated" : "standalone";
                break;
            }
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                assocApp = "outdated";
                break;
            // Missing, invalid, disabled and any other result leave smart-lock out of the report.
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_INVALID:
            case ConnectionResult.SERVICE_DISABLED:
            default:
                assocApp = null;
        }

        Map<String, Object> strategies = new HashMap<>();

        if (assocApp != null) {
            strategies.put("smart-lock", assocApp);
        }

        if (UiUtils.isAutofillEnabled(app)) {
            strategies.put("password-manager", true);
        }

        ExternalEventSender.sendEvent(app, "_rem_credential_strategies", singleEntryMap("strategies", strategies));
    }

    /**
     * Sends an error event with the message, flags, optional throwable details, a compressed stack
     * report and any extra keys.
     */
    public static void reportSadParrot(
            Context app, String reportCode, Map<String, Object> extra, Throwable e) {
        Map<String, Object> data = singleEntryMap("message", reportCode);
        data.put("flags", getDeviceStateFlags(app));

        StringBuilder szStack = new StringBuilder();
        if (e != null) {
            data.put("thrown", e.getClass().getSimpleName());
            data.put("because", e.getLocalizedMessage());
            // Walks the cause chain, writing each throwable's string form followed by its frames.
            for (Throwable ex = e; ex != null; ex = ex.getCause()) {
                szStack.append(ex).append("\n");
                szStack.append(stackTraceToString(ex.getStackTrace()));
            }
        } else {
            StackTraceElement[] realStack = Thread.currentThread().getStackTrace();
            // With no throwable, the current thread's stack is used minus its first three frames;
            // a stack of three or fewer frames is kept whole.
            StackTraceElement[] slicedStack = realStack.length > 3 ? Arrays.copyOfRange(realStack, 3, realStack.length) : realStack;
            szStack.append(stackTraceToString(slicedStack));
        }

        String compressed = deflateToBase64(szStack.toString().getBytes(Charset.forName("UTF-8")));
        // If compression fails the event is still sent, just without 'report'.
        if (compressed != null) {
            data.put("report", compressed);
        }

        // Added last, so extra keys replace any of the same name set above, such as 'message' or
        // 'flags'.
        if (extra != null) {
            data.putAll(extra);
        }

        ExternalEventSender.sendEvent(app, "_rem_sad_parrot", data);
    }

    /**
     * Only AuthFailureError is reported; any other exception, or null, sends nothing. The engine
     * error code and message are added only when the cause is an EngineException.
     */
    public static void reportLoginFailure(
            Context app, String type, Exception e) {
        if (e instanceof AuthFailureError) {
            AuthFailureError authFailureError = (AuthFailureError) e;
            Map<String, Object> data = singleEntryMap("type", type);
            Throwable cause = authFailureError.getCause();
            if (cause instanceof EngineException) {
                data.put("rae_error", ((EngineException) cause).getErrorCode());
                data.put("rae_error_message", authFailureError.getCause().getMessage());
            }
            ExternalEventSender.sendEvent(app, "_rem_login_failure", data);
        }
    }

    public static void reportSsoCredentialFound(Context app, String origin) {
        ExternalEventSender.sendEvent(app, "_rem_sso_credential_found", singleEntryMap("source", origin));
    }

    public static void reportVerificationEnd(Context app, String result) {
        ExternalEventSender.sendEvent(app, "_rem_user_verification_end", singleEntryMap("result", result));
    }

    public static void reportVerificationStart(Context app) {
        // Sent with a null data map, unlike the other events.
        ExternalEventSender.sendEvent(app, "_rem_user_verification_start", null);
    }
}
