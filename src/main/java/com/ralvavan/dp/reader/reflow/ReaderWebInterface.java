/*
 * Receives notifications that the reader page posts through the WebView JavaScript bridge and
 * turns them into calls on the hosting ReflowWebViewActivity. A notification is an array whose
 * first element names the event. share and analyticsArticleChanged have fixed layouts; otherwise
 * every string element is matched against ready, loaded, exit and currentArticleId, and any other
 * string stands for a target id. The last event name and target id are kept for the activity,
 * which reads them when back is pressed.
 */
package com.ralvavan.dp.reader.reflow;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.stats.StatsController;

import com.ralvavan.utils.Debug;
import com.google.gson.Gson;

public class ReaderWebInterface {
    /**
     * Must be a ReflowWebViewActivity, because every UI action casts it to that type.
     */
    Context context;
    private String targetId;
    private String lastNotification;

    ReaderWebInterface(Context c) {
        context = c;
    }

    @JavascriptInterface
    public void handleReaderNotification(final Object[] notification) {

        if (notification == null) {
            lastNotification = null;
            targetId = null;
            if (Debug.LOGENABLED) {
                Log.d("ReflowWebAppInterface", "notifcation null");
                Log.d("ReflowWebAppInterface", "target id = null");
            }
        } else if (notification.length >= 4 && ((String) notification[0]).equalsIgnoreCase("share")) {
            lastNotification = "share";
            if (Debug.LOGENABLED) {
                Log.d("ReflowWebAppInterface", "share");
            }
            ((ReflowWebViewActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ReflowWebViewActivity) context).share((String) notification[1], notification[3]);
                }
            });
        } else if (notification.length == 2 && ((String) notification[0]).equalsIgnoreCase("analyticsArticleChanged") && !TextUtils.isEmpty((String) notification[1])) {
            StatsController.getInstance(context.getApplicationContext()).trackContentView((String) notification[1]);
        } else {
            // Each string element is checked on its own, so one array can hit several branches.
            // For example, ["currentArticleId", "a12"] records currentArticleId for the first
            // element, then "a12" falls to the last branch and becomes the target id.
            for (Object object : notification) {
                if (object instanceof String) {
                    String string = (String) object;

                    if (string.equalsIgnoreCase("ready")) {
                        lastNotification = "ready";
                        if (Debug.LOGENABLED) {
                            Log.d("ReflowWebAppInterface", "ready");
                        }
                        ((ReflowWebViewActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ReflowWebViewActivity) context).loadIssue();
                            }
                        });
                    } else if (string.equalsIgnoreCase("loaded")) {
                        lastNotification = "loaded";
                        if (Debug.LOGENABLED) {
                            Log.d("ReflowWebAppInterface", "loaded");
                        }
                    } else if (string.equalsIgnoreCase("exit")) {
                        lastNotification = "exit";
                        ((ReflowWebViewActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    ((ReflowWebViewActivity) context).finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        if (Debug.LOGENABLED) {
                            Log.d("ReflowWebAppInterface", "exit");
                        }


                    } else if (string.equalsIgnoreCase(
                            "currentArticleId")) {
                        lastNotification = "currentArticleId";
                        if (Debug.LOGENABLED) {
                            Log.d("ReflowWebAppInterface", "currentArticleId");
                        }
                    } else {
                        // The target id is always taken from element 1, whichever element matched.
                        // The posted runnable reads the field when it runs, so a later
                        // notification can change the value it sends.
                        targetId = (String) notification[1];
                        if (Debug.LOGENABLED) {
                            Log.d("ReflowWebAppInterface", "target id = " + targetId);
                        }
                        ((ReflowWebViewActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ReflowWebViewActivity) context).setTargetId(targetId);
                            }
                        });

                    }


                }
            }
        }
    }



    @JavascriptInterface
    public void handleReaderNotificationJSON(final String notificationString) {
        Gson gson = new Gson();
        try {
            handleReaderNotification(gson.fromJson(notificationString, Object[].class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLastNotification() {
        return lastNotification;
    }

    public String getTargetId() {
        return targetId;
    }

}
