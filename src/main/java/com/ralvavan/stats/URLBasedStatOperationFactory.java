/*
 * Factory for stats type 7 that builds URLBasedStatOperation instances from either a new event
 * with its settings or a saved extras map.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsFactory;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

/**
 * Factory for URLBased Operation
 * 
 */
public class URLBasedStatOperationFactory extends StatsFactory
{

    @Override
    protected StatsTask createStats(Context context, int mode, StatsEvent statsData,
        BaseStats statsInfo)
    {

        // mode goes after statsData to match the constructor's parameter order.
        return new URLBasedStatOperation(context, statsData, mode, statsInfo);
    }

    @Override
    protected StatsTask createStatsFromMap(Context context, int mode, HashMap<String, Object> extras)
    {

        return new URLBasedStatOperation(context, mode, extras);
    }


    @Override
    public int getStatsType()
    {
        // Code 7 is distinct from the codes of the other factories shown (1, 3, 4, 5, 6).
        return 7;
    }

}
