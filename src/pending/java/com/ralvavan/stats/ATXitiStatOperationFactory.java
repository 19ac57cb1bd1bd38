/*
 * Factory for stats type 3 that produces ATXitiStatOperation instances from an event with its
 * settings or from a saved extras map.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsFactory;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

public class ATXitiStatOperationFactory extends StatsFactory {

	@Override
	protected StatsTask createStats(Context context, int mode,
			StatsEvent statsEvent, BaseStats statsInfo) {
		// statsEvent goes before mode to match the constructor's order.
		return new ATXitiStatOperation(context, statsEvent, mode, statsInfo);
	}

	@Override
	protected StatsTask createStatsFromMap(Context context, int mode,
			HashMap<String, Object> extras) {
		return new ATXitiStatOperation(context, mode, extras);
	}

	@Override
	public int getStatsType() {
		return 3;
	}

}
