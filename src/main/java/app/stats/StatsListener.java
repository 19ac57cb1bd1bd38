/*
 * Callbacks that StatsController runs, with itself as first argument, for reads, sublayouts,
 * podcasts, links, videos and events, whether or not statistics are active.
 */
package app.stats;

import com.ralvavan.dp.reader.model.stats.StatsEventType;

public interface StatsListener {

    void onRead(StatsController statsController, String anchor, String data, String dimension);

    void onSublayout(StatsController statsController, String data);

    void onPodcast(StatsController statsController, String url, long time, double width, String image);

    void onLink(StatsController statsController, String name, String data);

    void onVideo(StatsController statsController, String url, long time, double width, String image);

    void onEvent(StatsController statsController, StatsEventType type, String data);

}
