package analytics;

import android.content.Context;

import app.time.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects request fields as string key/value pairs; every setter returns this so calls can be
 * chained.
 */
public class AnalyticsParams implements AnalyticsTracker.ParamsBuilder
{
    protected Map<String, String> params;

    protected long dateStart;

    public AnalyticsParams(Context context)
    {
        // Later setters overwrite an existing key in place, so each key holds at most one value.
        params = new HashMap<>();
        dateStart = 0;

        // The constructor always fills "app_id" and "date_start", so a fresh builder already
        // carries both keys.
        setAppId(context.getPackageName());
        setDateStart(TimeUtils.nowUtcSeconds());
    }

    /**
     * Sets the start date sent as "date_start".
     * @param dateStart start date
     * @return parameter builder
     */
    public AnalyticsTracker.ParamsBuilder setDateStart(long dateStart)
    {
        this.dateStart = dateStart;
        // Stored as a decimal string so that all values in the map share one type.
        this.params.put("date_start", "" + dateStart);
        return this;
    }

    /**
     * Sets the id of the app that sends the request.
     * @param appId package name of application
     * @return parameter builder
     */
    public AnalyticsTracker.ParamsBuilder setAppId(String appId)
    {
        params.put("app_id", appId);
        return this;
    }


    public AnalyticsTracker.ParamsBuilder setActionName(String actionName)
    {
        params.put("action_name", actionName);
        return this;
    }
}
