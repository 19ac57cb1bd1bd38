/*
 * Deferred web stats operation whose URL comes from XitiTagger, or from a URL saved under
 * "xitiUrl". For a new event, getUrl first sets up the shared tagger for the current SiteStats. It
 * then derives the URL according to the event type and keeps it in xitiUrl. buildParameters saves
 * that field, so the saved value is meaningful only after getUrl has run.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.SiteStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;
import com.backelite.stats.xiti.XitiTagger;

import java.util.HashMap;

public class XitiStatOperation extends WebStatOperation {

/**
 * The last URL built for a new event; stays null when only the map path has run.
 */
private String xitiUrl;
	
    /**
     * Shared by all instances; the settings the tagger was last set up with, compared with equals
     * to decide whether setup runs again.
     */
    private static SiteStats settings;

	public XitiStatOperation(Context context, int modeStats, HashMap<String, Object> extras) {
		super(context, modeStats, extras);
	}

	public XitiStatOperation(Context context, StatsEvent statsData, int modeStats, BaseStats statsInfo) {
		super(context, statsData, modeStats, statsInfo);
	}


	@Override
	protected String getUrl() {
		// When no branch applies the result is an empty string, not null.
		String url = "";


		if (extras != null) {
			// A replayed map without "xitiUrl" yields the empty string.
			if(extras.containsKey("xitiUrl")){
				url = (String) extras.get("xitiUrl");
			}
		}
		else {
		    initTagger(context, statsInfo);
			if (statsData.getEventType() == StatsEventType.READ || statsData.getEventType() == StatsEventType.SUBLAYOUT) {
				String pageUrl = statsData.applyPlaceholders(statsInfo.getPagePattern());
				url = XitiTagger.d().i(pageUrl);
			}
            else if (statsData.getEventType() == StatsEventType.CONTENT_VIEW) {
                url = XitiTagger.d().i(statsData.getPattern());
            }
			else if (!TextUtils.isEmpty(statsData.getUrlTemplate())) {

				// Other event types build an action tag "prefix;type;template", with the issue id
				// standing in for an empty prefix, e.g. issue "42", type string "SHARE" and
				// template "t" give "42;SHARE;t".
				final String prefix = settings.getPrefix();
				String tagString = String.format("%s;%s;%s",
						TextUtils.isEmpty(prefix) ? statsData.getIssueId() : prefix,
						statsData.getEventType().toString(),
						statsData.getUrlTemplate());

				url = XitiTagger
						.d()
						.h(XitiTagger.b_2.ACTION, tagString);

			}
			xitiUrl = url;
		}
		
		return url;
	}

    private void initTagger(Context context, BaseStats statsInfo)
    {
        if ((settings == null) || (!settings.equals(statsInfo)))
        {
            // statsInfo must be a SiteStats, or the cast throws ClassCastException.
            settings = ((SiteStats) statsInfo);
            // A null statsInfo clears settings and skips setup, so the next call enters this block
            // again.
            if(settings != null)
            {
                XitiTagger.d().e(context, settings.getSubDomain(),
                        settings.getSiteId(), settings.getSubSiteId(), false);
                
                
            }
        
        }
    }


	@Override
	public HashMap<String, Object> buildParameters() {
		HashMap<String, Object> parameters = super.buildParameters();

		// Puts xitiUrl even when it is null, so the key is always present in the saved map.
		parameters.put("xitiUrl", xitiUrl);

		return parameters;
	}

	@Override
	public boolean isDeferred() {
		return true;
	}

	@Override
	protected void onConnected(HTTPRequest request) {
	}

}
