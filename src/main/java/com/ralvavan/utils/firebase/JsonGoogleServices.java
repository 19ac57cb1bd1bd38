/*
 * Reads google-services.json from the app's assets and extracts the six values that
 * FirebaseOptions needs. The sender id, database URL, storage bucket and project id come from
 * project_info; the app id and the first API key come from the client entry whose package_name
 * equals the running package. Every field starts as "" and stays empty if the asset cannot be read
 * or no client matches, while a missing JSON key makes the constructor throw JSONException.
 * APP_NAME names the secondary app that FirebaseUtils creates.
 */
package com.ralvavan.utils.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGoogleServices {

    public static final String APP_NAME = "AQFirebaseApp";
    private static final String TAG = "JsonGoogleServices";
    private static final String GOOGLE_SERVICES_JSON_FILENAME = "google-services.json";

    private String _apiKey = "";
    private String _appId = "";
    private String _senderId = "";
    private String _storageBucket = "";
    private String _firebaseUrl = "";
    private String _projectId = "";

    /**
     * Throws JSONException when any required key is missing or has the wrong type; an unreadable
     * asset is not an error and leaves all fields empty.
     */
    public JsonGoogleServices(Context context) throws JSONException {
        String raw = loadJsonFromAsset(context);
        if (!TextUtils.isEmpty(raw)) {
            JSONObject rootObject = new JSONObject(raw);

            JSONObject projectInfo = rootObject.getJSONObject("project_info");
            _senderId = projectInfo.getString("project_number");
            _firebaseUrl = projectInfo.getString("firebase_url");
            _storageBucket = projectInfo.getString("storage_bucket");
            _projectId = projectInfo.getString("project_id");

            JSONArray jsonArray = rootObject.getJSONArray("client");
            // -1 means no client entry matches this app's package.
            int selectedIndex = -1;
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject firebaseApp = jsonArray.getJSONObject(index);
                JSONObject clientInfo = firebaseApp.getJSONObject("client_info");
                JSONObject androidClientInfo = clientInfo.getJSONObject("android_client_info");
                String packageName = androidClientInfo.getString("package_name");
                if (context.getPackageName().equals(packageName)) {
                    selectedIndex = index;
                    break;
                }
            }

            if (selectedIndex >= 0) {
                JSONObject packageInfo = jsonArray.getJSONObject(selectedIndex);
                _appId = packageInfo.getJSONObject("client_info").getString("mobilesdk_app_id");
                JSONArray apiKeys = packageInfo.getJSONArray("api_key");
                // Only the first entry of the api_key array is used.
                _apiKey = apiKeys.getJSONObject(0).getString("current_key");
            }
        }
    }

    /**
     * Reads the whole asset as UTF-8 text; on IOException it logs and returns null, which the
     * constructor treats as an empty file.
     */
    private String loadJsonFromAsset(Context context) {
        String json = null;
        try {
            InputStream inputStream = context.getAssets().open(GOOGLE_SERVICES_JSON_FILENAME);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, TAG, "Error : ", e);
            return null;
        }

        return json;
    }

    public String getApiKey() {
        return _apiKey;
    }

    public String getAppId() {
        return _appId;
    }

    public String getFirebaseUrl() {
        return _firebaseUrl;
    }

    public String getProjectId() {
        return _projectId;
    }

    public String getSenderId() {
        return _senderId;
    }

    public String getStorageBucket() {
        return _storageBucket;
    }
}
