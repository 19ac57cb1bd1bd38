/*
 * Singleton that forwards three info lookups to request clients built on the shared
 * ConnectionManager and relays each result to a caller callback. Every result, success or error,
 * is first passed to the ServerApi instance's handleConnectionError, then to the callback if one
 * was given. The instance is built once from the application context, so contexts passed to later
 * getInstance calls are ignored.
 */
package app.account;

import android.content.Context;

import app.callback2.ResultCallback;
import app.connection.request.FeaturedItemsRequest;
import app.connection.request.StoreModelRequestManager;
import app.stitch.callback.StitchInfoCallback;
import callbacks2.InfoListCallback;

import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.stitch.domain.model.info.StitchInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Locale;

public final class InfoService {

    private static InfoService instance = null;

    private ServerApi localStore;
    private FeaturedItemsRequest stitchInfoClient;
    private StoreModelRequestManager infoClient;

    private InfoService(Context context) {
        localStore = ServerApi.getInstance(context);
        ConnectionManager connectionManager = ConnectionManager.getInstance(context);
        stitchInfoClient = new FeaturedItemsRequest(connectionManager, context);
        infoClient = new StoreModelRequestManager(connectionManager, context);
    }

    public static synchronized InfoService getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the context the caller passed.
            instance = new InfoService(context.getApplicationContext());
        }
        return instance;
    }

    public void fetchStitchInfos(final String filterId, final String type, final InfoListCallback callback) {
        // Tags the result with the filterId and type that were requested, so one callback can tell
        // several requests apart.
        stitchInfoClient.getFeaturedItems(2, null, filterId, type, new ResultCallback<List<ItemContent>>() {
            @Override
            public void onResult(List<ItemContent> featuredItems2, int statusCode, ConnectionError error) {
                localStore.handleConnectionError(error);
                if (callback != null) {
                    callback.onResponse(filterId, type, featuredItems2, error);
                }
            }
        });
    }

    public void fetchInfoList(final String year, final StitchInfoCallback callback) {
        infoClient.getStoreModelsForLocales(2, null, year, new ResultCallback<List<StitchInfo>>() {
            @Override
            public void onResult(List<StitchInfo> b2M, int statusCode, ConnectionError error) {
                localStore.handleConnectionError(error);
                if (callback != null) {
                    // The list and single-info callbacks both get null as their second argument.
                    callback.onInfoListLoaded(b2M, null, error);
                }
            }
        });
    }

    public void fetchInfo(final String year, Locale locale, final StitchInfoCallback callback) {
        infoClient.getStoreModel(2, null, year, locale, new ResultCallback<StitchInfo>() {
            @Override
            public void onResult(StitchInfo b2M, int statusCode, ConnectionError error) {
                localStore.handleConnectionError(error);
                if (callback != null) {
                    callback.onInfoLoaded(b2M, null, error);
                }
            }
        });
    }


}
