/*
 * Deferred web stats operation that turns an event into a JSON payload and passes it on as the
 * "rawData" parameter. getUrl fills the rawData field, either from a replayed extras map or by
 * merging the event's map with device parameters through Gson. buildParameters then reads that
 * field, so it carries rawData only after getUrl has run. An event without an issue id, or extras
 * without a "rawData" entry, leaves the field unset.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Ralvavan Operation: collects event data as raw JSON
 * 
 */
public class RalvavanStatOperation extends WebStatOperation
{

    /**
     * Written by getUrl and read by buildParameters; stays null when neither source supplies data.
     */
    private String rawData;

    /**
     * Used for map-based re-creation; getUrl reads the "rawData" entry from these extras.
     */
    public RalvavanStatOperation(Context context, int mode, HashMap<String, Object> extras)
    {
        super(context, mode, extras);

    }

    /**
     * Used for new events; getUrl serialises statsData only when extras is null.
     */
    public RalvavanStatOperation(Context context, StatsEvent statsData, int modeStats,
        BaseStats statsInfo)
    {
        super(context, statsData, modeStats, statsInfo);
        
    }

    @Override
    protected String getUrl()
    {
        // A non-null extras map takes precedence over any event, and a missing "rawData" key
        // leaves the field null.
        if (extras != null)
        {
            rawData = (String)extras.get("rawData");
        }
        else
        {
            // Events with an empty issue id produce no payload.
            if (statsData != null && !TextUtils.isEmpty(statsData.getIssueId()))
            {

                HashMap<String, Object> datas = statsData.toMap();
                StatsDeviceInfo deviceInfo = StatsDeviceInfo.getInstance(context);
                // Device parameters are added after the event map, so a device key overwrites an
                // event key with the same name.
                datas.putAll(deviceInfo.getParams());
                rawData = new Gson().toJson(datas);

            }
        }

        if (!TextUtils.isEmpty(rawData))
        {
            String data = null;
            try
            {
                byte[] bytesData = rawData.getBytes("UTF-8");

                data = Base64.encodeToString(bytesData, Base64.NO_WRAP);

                HashMap<String, Object> parameters = new HashMap<String, Object>();

                parameters.put("data", data);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return "";
    }

    @Override
    public HashMap<String, Object> buildParameters()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Starts from the base parameters so the saved map keeps the common fields; rawData is
        // added only when getUrl set it.
        parameters.putAll(super.buildParameters());

        if (!TextUtils.isEmpty(rawData))
        {
            parameters.put("rawData", rawData);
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
