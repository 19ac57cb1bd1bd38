/*
 * Sets up Firebase apps from a google-services.json asset, read by JsonGoogleServices, and fetches
 * a push token. initFirebaseDefaultApp builds options and initialises the default app on an
 * AsyncTask, then notifies its listener on the main thread whether or not initialisation
 * succeeded. getToken, which registerToPush calls, finds or creates a secondary app named
 * JsonGoogleServices.APP_NAME, requests an "FCM" token for its sender id in the background, and
 * either passes the token and app to the listener or logs the error. The file also holds
 * push-status codes and a classifier for incoming push data.
 */
package com.ralvavan.utils.firebase;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FirebaseUtils {

    /**
     * Logcat Debug {@value}
     */
    private static final String TAG = "FirebaseUtils";

    /**
     * The intent if one received by FirebaseUtils Services
     */
    public static final String PUSH_INTENT_RECEIVED = "PUSH_INTENT_RECEIVED";
    public static final String PUSH_INTENT_DATA = "PUSH_INTENT_DATA";

    private static boolean mIsTrackingEnabled = false;

    /**
     * The Firebase Push Service is disabled.
     */
    public static final int PUSH_SERVICE_DISABLED = 4;

    /**
     * There was a problem registering to the push service.
     */
    public static final int PUSH_SERVICE_ERROR = 1;

    /**
     * The device is not hosting a valid implementation of the push Notification Service framework.
     */
    public static final int PUSH_SERVICE_INVALID = 5;

    /**
     * Push Notification not supported by this device.
     */
    public static final int PUSH_SERVICE_MISSING = 2;

    /**
     * There a valid push Notification Service framework, but this App need to ask a more recent version.
     */
    public static final int PUSH_SERVICE_VERSION_UPDATE_REQUIRED = 3;

    public interface FirebaseTokenListener {
        public void onTokenReceived(String registrationId, FirebaseApp firebaseApp);
    }

    public interface FirebaseInitListener {
        public void onInitCompleted();
    }

    /**
     * Kind of push payload: LOCALYTICS when the data carries an "ll" key, RALVAVAN for any other
     * non-empty data, NONE for null or empty data.
     */
    public enum PushType {
        RALVAVAN,
        LOCALYTICS,
        NONE;

        public static PushType fromPushData(Map<String, String> data) {
            PushType type = NONE;
            if (data != null && !data.isEmpty()) {
                type = RALVAVAN;
                if (data.containsKey("ll")) {
                    type = LOCALYTICS;
                }
            }

            return type;
        }
    }

    /**
     * Linear search by name over the apps registered for the context; returns null when none
     * matches. name must not be null, since name.equals is called on it.
     */
    public static FirebaseApp getApp(Context context, String name) {
        List<FirebaseApp> firebaseApps = FirebaseApp.getApps(context);
        for (FirebaseApp firebaseApp : firebaseApps) {
            if (name.equals(firebaseApp.getName())) {
                return firebaseApp;
            }
        }

        return null;
    }

    /**
     * Copies the six parsed values into the options builder; the sender id is the project_number
     * field of the JSON file.
     */
    private static FirebaseOptions getFirebaseOptions(JsonGoogleServices jsonGoogleServices) {
        FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                .setApiKey(jsonGoogleServices.getApiKey())
                .setApplicationId(jsonGoogleServices.getAppId())
                .setGcmSenderId(jsonGoogleServices.getSenderId())
                .setStorageBucket(jsonGoogleServices.getStorageBucket())
                .setDatabaseUrl(jsonGoogleServices.getFirebaseUrl())
                .setProjectId(jsonGoogleServices.getProjectId())
                .build();
        return firebaseOptions;
    }

    /**
     * JsonGoogleServices leaves a field as "" when the asset cannot be read or no client matches
     * the package. Any empty field therefore ends up here as a JSONException.
     */
    private static JsonGoogleServices getJsonFromGsonFile(Context context) throws JSONException {
        JsonGoogleServices jsonGoogleService = new JsonGoogleServices(context);
        if (TextUtils.isEmpty(jsonGoogleService.getApiKey())
                || TextUtils.isEmpty(jsonGoogleService.getAppId())
                || TextUtils.isEmpty(jsonGoogleService.getSenderId())
                || TextUtils.isEmpty(jsonGoogleService.getStorageBucket())
                || TextUtils.isEmpty(jsonGoogleService.getFirebaseUrl())
                || TextUtils.isEmpty(jsonGoogleService.getProjectId())) {
            throw new JSONException("Failed to get required fields, check google-services.json has uploaded correctly!");
        }

        return jsonGoogleService;
    }

    /**
     * Work runs on an AsyncTask because the token request blocks; the results are handed to
     * onPostExecute through the task's fields.
     */
    public static void getToken(final Context context, final FirebaseTokenListener tokenListener) {
        AsyncTask<Void, Void, Void> getTokenTask = new AsyncTask<Void, Void, Void>() {

            String _token = null;
            FirebaseApp _app;
            String _error = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Looking up the named app first lets later calls reuse it, since
                    // FirebaseApp.initializeApp rejects a name that is already registered.
                    _app = FirebaseUtils.getApp(context, JsonGoogleServices.APP_NAME);
                    if (_app == null) {
                        JsonGoogleServices jsonGoogleServices = getJsonFromGsonFile(context);
                        FirebaseOptions firebaseOptions = FirebaseUtils.getFirebaseOptions(jsonGoogleServices);
                        _app = FirebaseApp.initializeApp(context.getApplicationContext(), firebaseOptions, JsonGoogleServices.APP_NAME);
                    }

                    if (_app != null) {
                        // Requests a token for the app's sender id with the "FCM" scope.
                        _token = FirebaseInstanceId.getInstance(_app).getToken(_app.getOptions().getGcmSenderId(), "FCM");
                        Log.d(TAG, "Firebase senderId=" + _app.getOptions().getGcmSenderId());
                        Log.d(TAG, "Registered token=" + _token);
                    }
                } catch (JSONException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, "!! Error : can't parse google-services.json", e);
                    _error = "!! Error : can't parse google-services.json";
                } catch (IOException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, "Firebase error", e);
                    _error = "Firebase error";
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // An error message suppresses the listener, so the listener is not called when the
                // request fails.
                if (!TextUtils.isEmpty(_error)) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, _error);
                } else if (tokenListener != null) {
                    tokenListener.onTokenReceived(_token, _app);
                }
            }
        };
        getTokenTask.execute();
    }

    /**
     * Initialises the default, unnamed app. Every exception is swallowed, so the listener runs
     * even when the config was invalid or the app already existed.
     */
    public static void initFirebaseDefaultApp(final Context context, final FirebaseInitListener firebaseInitListener) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    JsonGoogleServices jsonGoogleServices = getJsonFromGsonFile(context);
                    FirebaseOptions firebaseOptions = FirebaseUtils.getFirebaseOptions(jsonGoogleServices);
                    FirebaseApp.initializeApp(context.getApplicationContext(), firebaseOptions);
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (firebaseInitListener != null) {
                    firebaseInitListener.onInitCompleted();
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Call this method in order to register the appli to push Firebase.
     *
     * @param context      the application context
     * @param tokenListener the new token listener
     */
    public static void registerToPush(final Context context, final FirebaseTokenListener tokenListener) {
        // Delegates to getToken.
        getToken(context, tokenListener);
    }
}
