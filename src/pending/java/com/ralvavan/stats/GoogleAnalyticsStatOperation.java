/*
 * Turns one stats event into Google Analytics hits on each process() call. initTracker() creates
 * the tracker on this instance's first call and stores the settings in a static field. Then the
 * event type chooses the hits. Read, sublayout and content-view events send screen views. A
 * completed purchase sends a transaction, an item and an event. Other kiosk types send one event
 * each. Any remaining type with a URL template sends a generic event. Because the settings are
 * static, the prefix used for generic events comes from whichever instance initialised its tracker
 * most recently.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.AccountStats;
import com.ralvavan.dp.reader.model.stats.BaseStats;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.ralvavan.utils.types.StringUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Sends events to Google Analytics. The tracker is per instance, but the settings are static.
 */
public class GoogleAnalyticsStatOperation extends StatsTask
{

    /**
     * Starts as null and is created on the first process() call; later calls on the same instance
     * reuse it.
     */
    private Tracker tracker;

    /**
     * Shared by all instances and overwritten on each instance's first process() call, so two
     * instances with different settings see whichever was assigned last.
     */
    private static AccountStats settings;

    public GoogleAnalyticsStatOperation(Context context, StatsEvent statsData, int modeStats,
        BaseStats statsInfo)
    {
        super(context, statsData, modeStats, statsInfo);
    }

    private void initTracker(Context context, BaseStats statsInfo)
    {

        // The settings are only reassigned when this instance has no tracker yet.
        if (tracker == null)
        {
            // The cast assumes the stats info is an AccountStats; any other BaseStats subtype
            // throws ClassCastException here.
            settings = ((AccountStats) statsInfo);
            tracker = GoogleAnalytics.getInstance(context).newTracker(settings.getAccountId());
            // enable advertising id collection when Google Play services are available
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
            {
                // When the Play services check returns anything other than SUCCESS, the tracker is
                // still used, just without advertising id collection.
                tracker.enableAdvertisingIdCollection(true);
            }
        }
    }



    @Override
    protected Boolean process(String pattern) throws Exception
    {
        // This must run first, because the tracker field is null until initTracker() creates it.
        initTracker(context, statsInfo);

        // anonymous if not defined
        String userName = TextUtils.isEmpty(statsData.getUserName()) ? "anonymous" : statsData
            .getUserName();
        if (!TextUtils.isEmpty(statsData.getStoreId()))
        {
            statsData.getStoreId();
        }

        // The userId set here stays on the tracker for every later hit, and userName also serves
        // as the label of most event hits below.
        tracker.set("userId", userName);
        if (statsData.getEventType() == StatsEventType.READ
                || statsData.getEventType() == StatsEventType.SUBLAYOUT)
        {
            String pageUrl = statsData.applyPlaceholders(statsInfo.getPagePattern());
            if (pageUrl != null)
            {

                // A null page URL leaves whatever screen name the tracker already held, and the
                // screen view below is still sent.
                tracker.setScreenName(pageUrl);
            }
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        else if (statsData.getEventType() == StatsEventType.CONTENT_VIEW)
        {
            tracker.setScreenName(statsData.getPattern());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

        }
        else if (statsData.getEventType() == StatsEventType.KIOSKBUYCANCELED)
        {

            // A cancelled purchase sends only an Order event; no transaction or item hit is sent.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Order")
                .setAction(statsData.getEventType().toString()).setLabel(userName).build());


        }
        else if (statsData.getEventType() == StatsEventType.KIOSKBUYCOMPLETED)
        {

            final String category = StringUtils.getStringNotNull(statsData.getCategory());
            final String referrer = StringUtils.getStringNotNull(statsData.getReferrer());
            final String label = StringUtils.getStringNotNull(statsData.getLabel());
            final String campaign = StringUtils.getStringNotNull(statsData.getCampaign());

            // For example, a source of "4.99" yields 4.99 as both the transaction revenue and the
            // item price, while a source of "abc" leaves both at 0.
            double price = 0d;
            try
            {
                // A source that is missing or not numeric leaves price at 0 and the hits are still
                // sent.
                price = Double.valueOf(statsData.getSource());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
                   
        	// A completed purchase sends three hits in order: the transaction, one item with
        	// quantity 1 under the same id, and then an Order event.
        	tracker.send(new HitBuilders.TransactionBuilder().setTransactionId(category)
                .setRevenue(price).setAffiliation(referrer).build());


        	// The item reuses the category as its transaction id, which links it to the
        	// transaction hit sent just before.
        	tracker.send(new HitBuilders.ItemBuilder().setTransactionId(category)
                .setSku(label).setPrice(price).setName(campaign).setQuantity(1l)
                .build());

			tracker.send(new HitBuilders.EventBuilder().setCategory("Order")
                .setAction(statsData.getEventType().toString()).setLabel(userName).build());
            

        }
        else if (statsData.getEventType() == StatsEventType.KIOSKDOWNLOADISSUE)
        {

            // The download, read and remove issue branches build identical events with the issue
            // id as category, so only the action name tells them apart.
            tracker.send(new HitBuilders.EventBuilder().setCategory(statsData.getIssueId())
                .setAction(statsData.getEventType().toString()).setLabel(userName).build());

            
        }
        else if (statsData.getEventType() == StatsEventType.KIOSKREADISSUE)
        {
            tracker.send(new HitBuilders.EventBuilder().setCategory(statsData.getIssueId())
                .setAction(statsData.getEventType().toString()).setLabel(userName).build());
            
        }
        else if (statsData.getEventType() == StatsEventType.KIOSKREMOVEISSUE)
        {
			tracker.send(new HitBuilders.EventBuilder().setCategory(statsData.getIssueId())
                .setAction(statsData.getEventType().toString()).setLabel(userName).build());

        	
        }
        else if (statsData.getEventType() == StatsEventType.KIOSKLAUNCHAPP)
        {
			// The app launch event is grouped under the fixed category "Application".
			tracker.send(new HitBuilders.EventBuilder().setCategory("Application")
                .setAction(statsData.getEventType().toString()).setLabel(userName).build());

        	
        }
        else if (statsData.getEventType() == StatsEventType.KIOSKUSERLOGOUT)
        {
			// Logout and login share the "Account" category and differ only in their action.
			tracker.send(new HitBuilders.EventBuilder().setCategory("Account")
                .setAction(statsData.getEventType().toString()).setLabel(userName).build());

        }
        else if (statsData.getEventType() == StatsEventType.KIOSKUSERLOGIN)
        {
			tracker.send(new HitBuilders.EventBuilder().setCategory("Account")
                .setAction(statsData.getEventType().toString()).setLabel(userName).build());

        }
        else if (!TextUtils.isEmpty(statsData.getUrlTemplate()))
        {


            // Without a "dur" extra the event value stays 0; with "dur" set to 1500L the value
            // becomes 1500.
            int value =(int) 0;

            if(statsData.getExtras() != null && statsData.getExtras().containsKey("dur"))
            {
                // "dur" must be a Long; it is narrowed to int, so large values wrap.
                value = ((Long) statsData.getExtras().get("dur")).intValue();
            }

            final String prefix = settings.getPrefix();
            // The category is the settings prefix, or the issue id when no prefix is set.
            final String category = TextUtils.isEmpty(prefix) ? statsData
                .getIssueId() : prefix;
            // The URL template becomes the label here instead of the user name, and the duration
            // becomes the value.
            tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                .setAction(statsData.getEventType().toString()).setLabel(statsData.getUrlTemplate()).setValue(value).build());

        }

        // The result is true for every event type, including types that match no branch and send
        // no hit at all.
        return true;
    }
}
