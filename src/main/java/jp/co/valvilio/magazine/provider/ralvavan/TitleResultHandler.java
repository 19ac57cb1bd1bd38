/*
 * Singleton entry point for loading titles. Its three get methods pass a category id, a series id
 * or no filter, together with the caller's callback and dispatch strategy, to RalvavanTitleLoader.
 * dispatchTitles converts library titles into the app's Title model and sends them with request
 * options and an exception built from the connection error. logResult writes a diagnostic summary
 * of a raw result.
 */
package jp.co.valvilio.magazine.provider.ralvavan;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import app.cyneza.CyneZaManager;
import app.titles.TitleRepository;
import jp.co.valvilio.magazine.exception.RemException;
import jp.co.valvilio.magazine.provider.DataDispatcher;
import jp.co.valvilio.magazine.provider.LoadListener;
import jp.co.valvilio.magazine.util.AppLogger;
import jp.co.valvilio.magazine.util.IssueListUtil;

public class TitleResultHandler {

    private static TitleResultHandler instance;

    public synchronized static TitleResultHandler getInstance() {
        if (instance == null) {
            instance = new TitleResultHandler();
        }
        return instance;
    }

    /**
     * Logs the tag, flags and connection error, then one line if the list is null, or one line for
     * each null entry. Non-null titles produce no output.
     */
    public void logResult(String tag, List<Title> titles, int flags, ConnectionError connectionError) {
        final AppLogger appLogger = AppLogger.instance;
        appLogger.log("[" + tag + " result]\n" +
                "flags            : " + IssueListUtil.flagsToString(flags) + "\n" +
                "connectionError  : " + connectionError);

        if (titles == null) {
            appLogger.log("titles is null.");
        } else {
            for (Title title : titles) {
                if (title == null) {
                    AppLogger.instance.log("title is null.");
                }
            }
        }
    }

    /**
     * Two Title types meet here: the library Title imported at the top and the app model Title,
     * which is spelled out in full.
     */
    public void dispatchTitles(DataDispatcher<List<jp.co.valvilio.magazine.model.Title>> dataDispatcher, List<Title> titles, int flags, ConnectionError connectionError) {
        dataDispatcher.dispatch(
                IssueListUtil.toTitleList(titles),
                IssueListUtil.toRequestOptions(flags),
                RemException.fromConnectionError(connectionError));
    }

    public void getAllTitles(final LoadListener<List<jp.co.valvilio.magazine.model.Title>> callback, DataDispatcher.Strategy strategy) {
        RalvavanTitleLoader.loadTitles(callback, strategy);
    }

    /**
     * The title service is the kiosk kit factory's sync service.
     */
    public TitleRepository getTitleService() {
        return CyneZaManager.getInstance().getKioskKitFactory().getSyncService();
    }

    public void getTitlesByCategory(final String categoryId, final LoadListener<List<jp.co.valvilio.magazine.model.Title>> callback, DataDispatcher.Strategy strategy) {
        RalvavanTitleLoader.loadTitlesByCategory(categoryId, callback, strategy);
    }

    /**
     * The series id is used as the search input to the loader's searchTitles.
     */
    public void getTitlesBySeries(final String seriesId, final LoadListener<List<jp.co.valvilio.magazine.model.Title>> callback, DataDispatcher.Strategy strategy) {
        RalvavanTitleLoader.searchTitles(seriesId, callback, strategy);
    }
}
