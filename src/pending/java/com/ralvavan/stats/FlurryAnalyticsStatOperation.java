/*
 * Reports events through FlurryWrapper: read, sublayout and content-view events become page views,
 * and any other event with a URL template becomes a named event with parameters. A static
 * ApiKeyStats records which settings the current session was started with. initFlurry ends that
 * session and starts a new one when the settings change. prepare ends the session and clears the
 * record, so the next process call starts a new one. Nothing is logged when statsInfo is null.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.stats.ApiKeyStats;
import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import flurry.FlurryWrapper;

import java.util.HashMap;

public class FlurryAnalyticsStatOperation extends StatsTask
{

    /**
     * Shared by all instances; null means no session has been started through initFlurry, or
     * prepare has cleared it.
     */
    private static ApiKeyStats settings;

    /**
     * This operation has only an event-based constructor, so the factory's map path builds a
     * different operation.
     */
    public FlurryAnalyticsStatOperation(Context context, StatsEvent statsData, int modeStats, BaseStats statsInfo)
    {
        super(context, statsData, modeStats, statsInfo);
    }

    private void initFlurry(Context context, BaseStats statsInfo)
    {

        // Compared with equals, so an equal settings object keeps the running session.
        if ((settings == null) || (!settings.equals(statsInfo)))
        {
            if (settings != null)
            {
                // Ends the old session before a session with the new API key starts.
                FlurryWrapper.endSession(context);
            }
            // statsInfo must be an ApiKeyStats, or the cast throws ClassCastException.
            settings = ((ApiKeyStats) statsInfo);
            FlurryWrapper.setLogEnabled(false);
            FlurryWrapper.setCaptureUncaughtExceptions(true);
            FlurryWrapper.setUseHttps(true);
            FlurryWrapper.setReportLocation(true);
            FlurryWrapper.setLogLevel(Log.VERBOSE);
            FlurryWrapper.startSession(context, ((ApiKeyStats) statsInfo).getApiKey());
        }
    }


    @Override
    public void prepare()
    {
        // Ending the session and clearing settings makes initFlurry start a new session on the
        // next process call.
        super.prepare();
        FlurryWrapper.endSession(context);
        settings = null;

    }

    @Override
    protected Boolean process(String patern) throws Exception
    {

        if (statsInfo != null)
        {
            initFlurry(context, statsInfo);

            if (statsData.getEventType() == StatsEventType.READ
                    || statsData.getEventType() == StatsEventType.SUBLAYOUT)
            {

                String pageUrl = statsData.applyPlaceholders(statsInfo.getPagePattern());
                // A null page name is skipped rather than logged.
                if (pageUrl != null)
                {
                    FlurryWrapper.logPageView(pageUrl);
                }
            }
            else if (statsData.getEventType() == StatsEventType.CONTENT_VIEW)
            {
                FlurryWrapper.logPageView(statsData.getPattern());
            }
            else
            {
                if (!TextUtils.isEmpty(statsData.getUrlTemplate()))
                {
                    HashMap<String, String> params = new HashMap<String, String>()
                    {
                        {
                            put("label", statsData.getUrlTemplate());
                            put("action", statsData.getEventType().toString());
                        }
                    };
                    // The "dur" extra must be a Long; it is narrowed to int before becoming text,
                    // e.g. 1500L gives "1500".
                    if (statsData.getExtras() != null && statsData.getExtras().containsKey("dur"))
                    {
                        params.put("value", Integer.toString(((Long) statsData.getExtras().get(
                                "dur")).intValue()));
                    }
                    final String prefix = settings.getPrefix();
                    // The event name is the settings' prefix, or the issue id when the prefix is
                    // empty.
                    FlurryWrapper.logEvent(TextUtils.isEmpty(prefix) ? statsData.getIssueId()
                            : prefix, params);

                }
            }

        }
        // Returns true even when statsInfo is null and nothing was logged.
        return true;
    }
}
