/*
 * Stats factory that reports type code 2 and creates XitiStatOperation tasks. It builds them
 * either from an event, sender and configuration, or from a sender value and a data map. The two
 * constructor calls take their arguments in different orders: the event comes before the sender in
 * the first.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsFactory;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

public class XitiStatOperationFactory extends StatsFactory {

    @Override
    public int getStatsType() {
        return 2;
    }

    @Override
    protected StatsTask createStats(Context context, int sender, StatsEvent flyeEventLog, BaseStats statsConfiguration) {
        return new XitiStatOperation(context, flyeEventLog, sender, statsConfiguration);
    }

    @Override
    protected StatsTask createStatsFromMap(Context context, int senderValue, HashMap<String, Object> jsonDatas) {
        return new XitiStatOperation(context, senderValue, jsonDatas);
    }
}
