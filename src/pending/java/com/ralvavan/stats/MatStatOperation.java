/*
 * Reports each event as a MATEvent through a MobileAppTracker. The event constructor casts the
 * settings to ConversionStats, initialises the tracker with the advertiser id and conversion key,
 * and measures a session, so every new operation repeats that setup. The map constructor throws.
 * process sets the user id and chooses the event name. It then adds the date, attributes, revenue
 * and campaign items when they are present, and measures the event.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.ConversionStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatStatOperation extends StatsTask
{

    /**
     * Set only by the event constructor, from statsInfo.
     */
    public ConversionStats settings;
    /**
     * Created per operation in the event constructor and used by process.
     */
    public MobileAppTracker tracker;

    public MatStatOperation(Context context, int mode, HashMap<String, Object> extras)
    {
        super(context, mode, extras);
        // Always throws after the super call, so a saved map can never rebuild this operation.
        throw new UnsupportedOperationException("Not compatible, we need settings");
    }

    public MatStatOperation(Context context, StatsEvent statsData, int modeStats, BaseStats statsInfo)
    {
        super(context, statsData, modeStats, statsInfo);
        // statsInfo must be a ConversionStats, or the cast throws ClassCastException.
        settings = (ConversionStats) statsInfo;
        tracker = MobileAppTracker.init(context.getApplicationContext(), settings.getAdvertiserId(),
                settings.getConversionKey());
        tracker.measureSession();
    }


    @Override
    protected Boolean process(String patern) throws Exception
    {

        // An empty user name is sent as null rather than as an empty string.
        String userId = TextUtils.isEmpty(statsData.getUserName()) ? null : statsData.getUserName();
        tracker.setUserId(userId);

        // The page name is built only when the event has a pattern, by filling placeholders in the
        // settings' page pattern.
        String eventName = !TextUtils.isEmpty(statsData.getPattern()) ? statsData
            .applyPlaceholders(statsInfo.getPagePattern()) : null;

        // Only read and sublayout events keep the page name; other event types are named by
        // their event type.
        if (eventName == null || (statsData.getEventType() != StatsEventType.READ
            && statsData.getEventType() != StatsEventType.SUBLAYOUT))
        {
            eventName = statsData.getEventType().toString();
        }

        MATEvent matEvent = new MATEvent(eventName);

        if (statsData.getDate() != null)
        {
            matEvent.withDate1(statsData.getDate());
        }

        String label = statsData.getLabel();
        String issueId = statsData.getIssueId();

        // A label takes attribute 1; only when there is no label does the issue id fill attribute
        // 1 and the device id attribute 2.
        if (!TextUtils.isEmpty(label))
        {
            matEvent.withAttribute1(label);
        }
        else if (!TextUtils.isEmpty(issueId))
        {
            matEvent.withAttribute2(statsData.getDeviceId());
            matEvent.withAttribute1(issueId);

        }

        String source = statsData.getSource();

        // source is read as a revenue amount, e.g. "4.99" gives 4.99 with the product id as
        // currency code; text that fails to parse is printed and leaves both revenue and currency
        // unset.
        if (!TextUtils.isEmpty(source))
        {
            try
            {
                matEvent.withRevenue(Double.parseDouble(source));
                matEvent.withCurrencyCode(statsData.getProductId());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        String campaign = statsData.getCampaign();
        if (!TextUtils.isEmpty(campaign))
        {
            List<MATEventItem> itens = new ArrayList<MATEventItem>();
            itens.add(new MATEventItem(campaign));
            matEvent.withEventItems(itens);
            // The campaign fills attribute 2 only when getAttribute2 returns null, so a device id
            // set above is kept.
            if (matEvent.getAttribute2() == null)
            {
                matEvent.withAttribute2(campaign);
            }
        }

        tracker.measureEvent(matEvent);

        return true;

    }

}
