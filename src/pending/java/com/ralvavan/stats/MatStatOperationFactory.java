/*
 * Factory for stats type 6 that builds MatStatOperation instances; the map path reaches a
 * constructor that throws UnsupportedOperationException, so only creation from an event yields an
 * operation.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsFactory;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

public class MatStatOperationFactory extends StatsFactory
{

    @Override
    protected StatsTask createStats(Context context, int mode, StatsEvent statsData,
        BaseStats statsInfo)
    {
        // Constructing the operation here already initialises the tracker and measures a session.
        return new MatStatOperation(context, statsData, mode, statsInfo);
    }

    @Override
    protected StatsTask createStatsFromMap(Context context, int mode, HashMap<String, Object> extras)
    {
        return new MatStatOperation(context, mode, extras);
    }

    @Override
    public int getStatsType()
    {
        return 6;
    }
}
