/*
 * Base for statistics tasks that report through a single HTTP GET request. Subclasses supply the
 * URL and read the connected request, and process returns whether the call succeeded.
 */
package com.ralvavan.dp.reader.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

public abstract class WebStatOperation extends StatsTask
{
    public WebStatOperation(final Context context, final StatsEvent statsEvent, final int requestType, final BaseStats baseStats)
    {
        super(context, statsEvent, requestType, baseStats);
    }

    public WebStatOperation(final Context context, final int requestType, final HashMap<String, Object> params)
    {
        super(context, requestType, params);
    }
    
    protected abstract String getUrl();
    
    protected abstract void onConnected(final HTTPRequest request);
    
    /**
     * Returns false without making any request when getUrl gives null or an empty string.
     * Otherwise it connects, passes the request to onConnected, and then returns the request's
     * success flag, while exceptions from connect or onConnected reach the caller.
     */
    @Override
    protected Boolean process(final String assetToken) throws Exception
    {
        HTTPRequest httpRequest = null;
        final String url = this.getUrl();
        if (!TextUtils.isEmpty(url))
        {
            httpRequest = new HTTPRequest(url, AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
            httpRequest.connect();
            this.onConnected(httpRequest);
        }
        return httpRequest != null && httpRequest.isSuccess();
    }
}
