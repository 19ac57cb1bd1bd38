/*
 * Maps one event onto an AnalyticsParams hit and sends it through XitiManager. process first makes
 * sure the shared static manager matches the current KioskStats settings. It then fills page,
 * cart, state or session fields according to the event type, sends the hit, and calls
 * XitiManager.release(). Event types not listed fall back to an action tag built from the URL
 * template; when that template is empty, nothing is added before the send.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import app.net.AnalyticsParams;
import app.net.XitiManager;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.KioskStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.ralvavan.utils.types.StringUtils;

import java.util.HashMap;

public class ATXitiStatOperation extends StatsTask {
	
	/**
	 * Shared by all instances; replaced by initTagger whenever the settings object changes.
	 */
	private static XitiManager xitiManager;
	/**
	 * The settings the current manager was created from; compared with equals to decide whether
	 * the manager must be rebuilt.
	 */
	private static KioskStats atxitiSettings;

	public ATXitiStatOperation(Context context, int statsType,
			HashMap<String, Object> extras) {
		super(context, statsType, extras);

	}

	public ATXitiStatOperation(Context context, StatsEvent statsData,
			int statsType, BaseStats statsInfo) {
		super(context, statsData, statsType, statsInfo);
        

	}

	/**
	 * Rebuilds on first use or when info is not equal to the stored settings; info must be a
	 * KioskStats, or the cast throws ClassCastException.
	 */
	private void initTagger(Context context, BaseStats info) {
		if (xitiManager == null || atxitiSettings == null || !atxitiSettings.equals(info)) {
			atxitiSettings = (KioskStats) info;
			
			xitiManager = XitiManager.create(context,
					atxitiSettings.getSubDomain(), atxitiSettings.getSiteId(), atxitiSettings.getSubSiteId());
		}
	}

	@Override
	public boolean isDeferred() {
		return false;
	}

	@Override
	protected Boolean process(String pattern) throws Exception {

		AnalyticsParams analytics = new AnalyticsParams();
		initTagger(context, statsInfo);

		if (statsData.getEventType() == StatsEventType.READ
				|| statsData.getEventType() == StatsEventType.SUBLAYOUT) {
			// Read and sublayout events name the page by filling the placeholders in the settings'
			// page pattern.
			String urlPage = statsData
					.applyPlaceholders(statsInfo.getPagePattern());

			analytics.setPageId(urlPage);
		} else if (statsData.getEventType() == StatsEventType.CONTENT_VIEW) {
			// Content views use the event's own pattern as the page id.
			analytics.setPageId(statsData.getPattern());

		} else if (statsData.getEventType() == StatsEventType.KIOSKBUYCANCELED) {
			analytics.setCommand(statsData.getCategory());
			analytics.setCartId(statsData.getCategory());
			// Cancelled purchases use the category as both command and cart id with state "2";
			// completed purchases below use state "3".
			analytics.setState("2");
           

		} else if (statsData.getEventType() == StatsEventType.KIOSKBUYCOMPLETED) {

			// Each value passes through getStringNotNull before it is placed in the hit.
			final String category = StringUtils.getStringNotNull(statsData
					.getCategory());
			final String referrer = StringUtils.getStringNotNull(statsData
					.getReferrer());
			final String label = StringUtils.getStringNotNull(statsData
					.getLabel());
			final String campaign = StringUtils.getStringNotNull(statsData
					.getSource());
			analytics.put("tp", "conf1");
			analytics.setSessionId("8");
			analytics.setCommand(label);
			analytics.setCartId(category);
			analytics.setMediaPlayer(referrer);
			analytics.setRoiMoment(campaign);
			analytics.setState("3");
            
		} else if (statsData.getEventType() == StatsEventType.KIOSKDOWNLOADISSUE) {

			// The tag joins the settings' download tag and the device id with "::", e.g. tag "dl"
			// and device "abc" give "dl::abc".
			analytics.putSessionInfo("", atxitiSettings.getDownloadTag() + "::"
					+ statsData.getDeviceId(), AnalyticsParams.EventType.download);
          

		} else if (statsData.getEventType() == StatsEventType.KIOSKREADISSUE) {
			analytics.putSessionInfo("", atxitiSettings.getReadTag() + "::"
					+ statsData.getDeviceId(), AnalyticsParams.EventType.action);
           

		} else if (statsData.getEventType() == StatsEventType.KIOSKLAUNCHAPP) {
			// The launch tag from the settings is used first; the app id is used only when that
			// tag is empty.
			if (!TextUtils.isEmpty(atxitiSettings.getLaunchTag())) {
				analytics.setPageId(atxitiSettings.getLaunchTag());
			} else {
				analytics.setPageId(statsData.getAppId());
			}
         

		}

		else if (!TextUtils.isEmpty(statsData.getUrlTemplate())) {
			final String prefix = atxitiSettings.getPrefix();
			// E.g. prefix "pre", an event type whose string is "SHARE" and template "t" give
			// "pre;SHARE;t"; an empty prefix puts the issue id first.
			String tagString = String.format("%s;%s;%s",
					TextUtils.isEmpty(prefix) ? statsData.getIssueId() : prefix,
					statsData.getEventType().toString(),
					statsData.getUrlTemplate());
			analytics.putSessionInfo("", tagString, AnalyticsParams.EventType.action);
			
		}

		analytics.send();
		// Release follows every send, including sends of a hit with no fields set.
		XitiManager.release();
		
		return true;

	}

}
