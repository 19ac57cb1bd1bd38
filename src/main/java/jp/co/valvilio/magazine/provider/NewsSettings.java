package jp.co.valvilio.magazine.provider;

import jp.co.valvilio.magazine.util.SharedPrefUtil;

/**
 * Whether the news page has news that the user has not looked at yet: the home screen's news icon
 * shows it, and opening the news page marks the news as shown.
 */
public class NewsSettings {

    private static final NewsSettings instance = new NewsSettings();

    public static NewsSettings getInstance() {
        return instance;
    }

    /**
     * True once the news page has been opened, so the news icon shows no unread news.
     */
    public boolean isNewsDisabled() {
        return SharedPrefUtil.BOOLEAN_KEY.NEWS_SHOWN.get();
    }

    public void markShown() {
        SharedPrefUtil.BOOLEAN_KEY.NEWS_SHOWN.set(true);
    }
}
