/*
 * Factory for stats type 5 that turns new events and their settings into
 * FlurryAnalyticsStatOperation instances; saved maps take the separate path below.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsFactory;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

public class FlurryAnalyticsStatOperationFactory extends StatsFactory
{

    @Override
    protected StatsTask createStats(Context context, int mode, StatsEvent statsData,
        BaseStats statsInfo)
    {
        // mode goes after statsData to fit the constructor's parameter order.
        return new FlurryAnalyticsStatOperation(context, statsData, mode, statsInfo);
    }

    @Override
    protected StatsTask createStatsFromMap(Context context, int mode, HashMap<String, Object> extras)
    {
        // Map-based re-creation produces an RalvavanStatOperation, because this class has no map
        // constructor.
        return new RalvavanStatOperation(context, mode, extras);
    }

    @Override
    public int getStatsType()
    {
        // Code 5 differs from the code returned by each other factory shown (1, 3, 4, 6, 7).
        return 5;
    }
}
