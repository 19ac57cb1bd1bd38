/*
 * Extracts social-sharing links from a JSON metadata string. Only the nested "socialSharing"
 * object is read: its "application" part fills one URL per share target, and its "issue" part
 * supplies a base URL. Either part is ignored unless its "enabled" flag is true. Parsing happens
 * once in the constructor, and the getters only read the results.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSharingMetadata {
    /**
     * Each constant holds the JSON key that is looked up inside the "application" object.
     */
    public enum ShareTarget {
        GOOGLE("googleURL"),
        WEB("webURL"),
        AMAZON("amazonURL"),
        ITUNES("itunesURL");

        private final String key;
        
        private ShareTarget(String key) {
            this.key = key;
        }
        
        public String getKey() {
            return key;
        }
    }

    /**
     * Holds only the targets whose key was present while application sharing was enabled.
     */
    private Map<ShareTarget, String> urls = new HashMap<ShareTarget, String>();
    private String baseUrl;

    public SocialSharingMetadata(String metadata) {
        parse(metadata);
    }

    private void parseApplication(JSONObject metaData) throws JSONException {
        if (metaData.has("application")) {
            JSONObject appSharing = metaData.getJSONObject("application");
            // A missing "enabled" flag counts as false, so no URLs are stored.
            if (appSharing.optBoolean("enabled", false)) {
                ShareTarget[] values = ShareTarget.values();
                for (ShareTarget shareTarget : values) {
                    if (appSharing.has(shareTarget.getKey())) {
                        urls.put(shareTarget, appSharing.getString(shareTarget.getKey()));
                    }
                }
            }
        }
    }

    private void parseIssue(JSONObject metaData) throws JSONException {
        if (metaData.has("issue")) {
            JSONObject issueSharing = metaData.getJSONObject("issue");
            if (issueSharing.optBoolean("enabled", false)) {
                if (issueSharing.has("baseURL")) {
                    baseUrl = issueSharing.getString("baseURL");
                }
            }
        }
    }

    /**
     * Empty or null input is skipped, so every getter returns null. A JSONException is logged and
     * not rethrown. If parseApplication fails, parseIssue never runs, but any URLs stored before
     * the failure are kept.
     */
    private void parse(String metadata) {
        if (!TextUtils.isEmpty(metadata)) {
            try {
                JSONObject metaData = new JSONObject(metadata);
                // An absent "socialSharing" key, or one that is not an object, yields null and
                // leaves everything unset.
                metaData = metaData.optJSONObject("socialSharing");
                if (metaData != null) {
                    parseApplication(metaData);
                    parseIssue(metaData);
                }
            } catch (JSONException e) {
                Log.e("SocialSharingData", "Error while parsing metadata:", e);
            }
        }
    }

    /**
     * Returns null for any target that was not parsed.
     */
    public String getUrl(ShareTarget key) {
        return urls.get(key);
    }
    public String getBaseUrl() {
        return baseUrl;
    }
    public boolean hasBaseUrl() {
        return baseUrl != null;
    }
}
