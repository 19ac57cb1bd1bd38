/*
 * Factory for stats type 4 that builds GoogleAnalyticsStatOperation instances from new events and
 * their settings; map re-creation follows the separate path below.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsFactory;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

public class GoogleAnalyticsStatOperationFactory extends StatsFactory
{

    @Override
    protected StatsTask createStats(Context context, int mode, StatsEvent statsData,
        BaseStats statsInfo)
    {
        // The settings object is passed along unchanged with the event.
        return new GoogleAnalyticsStatOperation(context, statsData, mode, statsInfo);
    }

    @Override
    protected StatsTask createStatsFromMap(Context context, int mode, HashMap<String, Object> extras)
    {
        // Operations rebuilt from a map are Ralvavan operations, since this class can only be
        // built from an event.
        return new RalvavanStatOperation(context, mode, extras);
    }

    @Override
    public int getStatsType()
    {
        // Code 4 differs from the code returned by each other factory shown (1, 3, 5, 6, 7).
        return 4;
    }
}
