/*
 * Sends the device location to the NOTIFICATION_LOCATION_UPDATE endpoint as an authenticated
 * request and reports success or failure through a required callback. The coordinates are encoded
 * into the "data" body together with the token parameters from the base RequestManager.
 */
package app.account;

import android.location.Location;

import app.callback2.ResultCallback;
import requests.RequestBuilder;
import app.connection.request.RequestManager;
import request.DeliverableRequest;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

public class LocationService extends RequestManager {

    private DeviceInfo deviceInfo;

    public LocationService(ConnectionManager connectionManager) {
        super(connectionManager);
        this.deviceInfo = connectionManager.getDeviceInfo();
    }

    public void updateLocation(final Location location, final ResultCallback<Void> callback) {

        RequestBuilder.MapRequestCallback mapCallback = new RequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getParams() {
                Map<String, Object> tokenParams = createTokenParams();
                // A null location still sends the request, with empty strings for both "long" and
                // "lat" instead of numbers.
                if (location != null) {
                    tokenParams.put("long", location.getLongitude());
                    tokenParams.put("lat", location.getLatitude());
                } else {
                    tokenParams.put("long", "");
                    tokenParams.put("lat", "");
                }

                String body = encodeBody(tokenParams);

                Map<String, Object> requestParams = createParams(ApiEndpoint.NOTIFICATION_LOCATION_UPDATE);
                requestParams.put("data", body);
                return requestParams;
            }

            @Override
            public void onError(int errorCode, ConnectionError connectionError) {
                handleError(connectionError);
                // callback is used without a null check in both branches, so callers must pass
                // one.
                callback.onResult(null, errorCode, connectionError);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, Object> response) {
                callback.onResult(null, statusCode, ConnectionError.NO_ERROR);
            }
        };

        String url = app.getConnectionConfig().getCoreUrl();
        // The cache key is built from "updateNotifsLocation" and the location object, which may be
        // null.
        String key = RequestManager.buildKey("updateNotifsLocation", location);
        DeliverableRequest request = new RequestBuilder(app)
                .setUrl(url)
                .setCallback(mapCallback)
                .setCacheKey(key)
                .setAuthenticated(true)
                .setPriority(2)
                .build();

        app.enqueue(request);
    }
}
