/*
 * Downloads a short text value once per process and keeps it in private shared preferences, where
 * getVersion reads it. fetchPrivacyDate opens the preferences and starts a one-off request queue.
 * VersionSaveListener stores the trimmed reply through the shared prefs field and stops the queue,
 * while VersionErrorListener only stops it.
 */
package jp.co.valvilio.sdtd.user.internal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

public final class PrivacyDateChecker {

    static SharedPreferences prefs;

    /**
     * Returns null before fetchPrivacyDate has run, and also until a non-blank reply has been
     * saved in this or an earlier run.
     */
    public static String getVersion() {
        return prefs != null ? prefs.getString("version", null) : null;
    }

    static void fetchPrivacyDate(Application app) {
        prefs = app.getSharedPreferences("jp.co.valvilio.privacy", Context.MODE_PRIVATE);
        BasicNetwork network = new BasicNetwork((HttpStack) new HurlStack());
        RequestQueue requestQueue = new RequestQueue(new NoCache(), network, 1);
        requestQueue.start();
        String url = "https://privacy.vendor.example/date/generic.txt";
        Response.Listener<String> listener = VersionSaveListener.create(requestQueue);
        Response.ErrorListener errorListener = VersionErrorListener.create(requestQueue);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 5, 2f);
        requestQueue.add(new StringRequest(Request.Method.GET, url, listener, errorListener).setRetryPolicy(retryPolicy));
    }
}
