/*
 * Base for asynchronous stats tasks that carry the numeric stats type and an Android context. A
 * task holds either a StatsEvent with a BaseStats descriptor or a raw parameter map. The event
 * constructor fills in the user name before subclasses read the template.
 */
package com.ralvavan.dp.reader.model.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;

import java.util.HashMap;

/*
 * Base class of a stats task. Concrete tasks are created through a
 * StatsFactory registered with StatsFactory.register(type, factory),
 * then StatsFactory.create or StatsFactory.createFromMap.
 */
public abstract class StatsTask extends Task<String, SimpleProgress, Boolean> {

	protected StatsEvent statsData;
	protected HashMap<String, Object> extras;
	protected int statsType;
	protected Context context;
	
	public void prepare() {
	}
	
	public boolean isDeferred() {
		return false;
	}

	protected BaseStats statsInfo;
	
	protected final String defaultUser = "anonymous";
	
	public StatsTask(final Context context, final StatsEvent data, final int type, final BaseStats info){
		statsData = data;
		// Runs on the caller's event object in place, so the caller also sees %u replaced.
		applyUserName(statsData);
		statsType = type;
		statsInfo = info;
		this.context = context;
	}

	private void applyUserName(StatsEvent data){
		if(data != null){
			// An empty or null name becomes "anonymous", e.g. "x/%u/y" becomes "x/anonymous/y";
			// replace is literal here.
			String user = TextUtils.isEmpty(data.getUserName()) ? defaultUser : data.getUserName();
			if(!TextUtils.isEmpty(data.getUrlTemplate()))
				data.setUrlTemplate(data.getUrlTemplate().replace("%u", user));
		}
	}
	
	public HashMap<String, Object> buildParameters(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("statsType", statsType);
		return params;
	}
	/**
	 * Constructor with parameters map
	 */
	public StatsTask(final Context context, final int type, HashMap<String, Object> data){
		// With this constructor statsData and statsInfo stay null, so such tasks take their input
		// from extras.
		statsType = type;
		extras = data;
		this.context = context;
	}
}
