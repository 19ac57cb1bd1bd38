/*
 * Tracks a session lifetime and broadcasts locally when it ends. The constructor reads only a
 * duration in seconds from the metadata JSON. refresh then supplies the session start timestamp in
 * milliseconds and schedules a java.util.Timer to fire at start plus duration, replacing any
 * earlier timer. When the timer fires, or if the deadline has already passed, expire clears the
 * timestamp and sends an "ExpiredSessionAction" intent through LocalBroadcastManager. cancelTimer
 * stops a pending expiry.
 */
package com.ralvavan.dp.connection.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionData
{
    private long timestamp;
    /**
     * Stays 0 when the metadata has no session duration, and a duration of 0 disables expiry
     * completely.
     */
    private long durationMillis;
    private Timer expiryTimer;

    public SessionData(String metadata)
    {
        parse(metadata);
    }

    private void scheduleExpiry(final Context context)
    {
        // Does nothing until refresh has set a positive timestamp and a duration has been parsed;
        // after expire resets the timestamp to 0, a new refresh is needed.
        if (timestamp > 0 && durationMillis > 0)
        {
            long now = System.currentTimeMillis();
            // Example: timestamp 1,000,000 and a duration of 60,000 ms give a deadline of
            // 1,060,000; a refresh after that time expires right away, on the calling thread.
            if (now > (timestamp + durationMillis))
            {
                expire(context);
            } else
            {

                Date date = new Date(timestamp + durationMillis);
                if (expiryTimer != null)
                {
                    // Cancels the earlier timer so that repeated refresh calls leave only one
                    // pending expiry.
                    expiryTimer.cancel();
                }
                expiryTimer = new Timer();
                expiryTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the Timer's background thread, not the caller's thread.
                        expire(context);
                    }
                }, date);
            }
        }
    }

    private void expire(final Context context)
    {
        // Resetting the timestamp to 0 makes getTimestamp report that there is no active session.
        timestamp = 0;
        Intent intent = new Intent("ExpiredSessionAction");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void parse(String metadata)
    {
        if (TextUtils.isEmpty(metadata))
        {
            return;
        }
        try
        {
            JSONObject json = new JSONObject(metadata);
            JSONObject session = json.optJSONObject("session");
            // Expected shape: {"session":{"duration":"3600"}}; any other shape leaves the duration
            // at 0.
            if (session != null && session.has("duration"))
            {
                parseDuration(session.getString("duration"));
            }
        }
        catch (JSONException exc)
        {
            Log.e("SessionData", "Error while parsing metadata:", exc);
        }
    }

    /**
     * @param duration Seconds (string)
     */
    private void parseDuration(final String duration)
    {
        if (!TextUtils.isEmpty(duration))
        {
            // Seconds become milliseconds; for example, "3600" gives 3,600,000. Long.parseLong
            // throws NumberFormatException for non-numeric text, which the JSONException catch in
            // parse does not handle, so it propagates out of the constructor.
            durationMillis = Long.parseLong(duration) * 1000L;
        } else
        {
            durationMillis = 0;
        }
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void cancelTimer()
    {
        if (expiryTimer != null)
        {
            expiryTimer.cancel();
            expiryTimer = null;
        }
    }

    /**
     * The timestamp is taken as milliseconds since the epoch, because scheduleExpiry compares it
     * with System.currentTimeMillis.
     */
    public void refresh(final long timestamp, final Context context)
    {
        this.timestamp = timestamp;
        scheduleExpiry(context);
    }
}
