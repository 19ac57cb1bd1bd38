/*
 * Deferred web stats operation whose request URL is either an event's URL template or a URL saved
 * earlier. getUrl takes the saved "url" from extras when extras is present, and otherwise uses the
 * event template. buildParameters stores the still-escaped template under "url", so a replay
 * unescapes it when the URL is read back.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

/**
 * URLBased Operation: send data as simple URL
 * 
 */
public class URLBasedStatOperation extends WebStatOperation
{

    public URLBasedStatOperation(Context context, int mode, HashMap<String, Object> extras)
    {
        super(context, mode, extras);

    }

    public URLBasedStatOperation(Context context, StatsEvent statsData, int modeStats,
        BaseStats statsInfo)
    {
        super(context, statsData, modeStats, statsInfo);
    }

    /**
     * A replayed operation uses the saved "url". A new one uses the template with "&amp;"
     * unescaped, e.g. "a&amp;b" becomes "a&b".
     */
    @Override
    protected String getUrl()
    {

        // Stays null when extras lacks "url", or when the template is null or empty.
        String url = null;

        if (extras != null)
        {
            url = (String) extras.get("url");
            if (url != null)
            {
                url = url.replaceAll("&amp;", "&");
            }
        }
        else if (statsData != null && statsData.getUrlTemplate() != null
            && statsData.getUrlTemplate().length() > 0)
        {
            url = statsData.getUrlTemplate().replaceAll("&amp;", "&");
        }

        return url;
    }


    @Override
    public HashMap<String, Object> buildParameters()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.putAll(super.buildParameters());

        // Reads statsData directly, so this requires an operation built from an event; the
        // template is saved without unescaping.
        if (!TextUtils.isEmpty(statsData.getUrlTemplate()))
        {
            parameters.put("url", statsData.getUrlTemplate());
        }

        return parameters;
    }


    @Override
    public boolean isDeferred()
    {
        return true;
    }

    @Override
    protected void onConnected(HTTPRequest request)
    {
    }

}
