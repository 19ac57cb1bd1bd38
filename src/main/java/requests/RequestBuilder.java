/*
 * Builds map-based requests. The callback, which must implement MapRequestCallback, supplies the
 * parameter map when the request asks for its result, and createRequest gives that source to a
 * CcDictRequest along with the connection manager's tracker and DPConnect object.
 */
package requests;

import java.util.Map;

import app.account.ConnectionManager;
import request.CacheableRequest;
import request.CcDictRequest;
import request.DeliverableRequest;

public class RequestBuilder extends CachePolicy<Map<String, Object>> {

    /**
     * Request method.
     */
    private int method;

    public RequestBuilder(ConnectionManager connectionManager) {
        super(connectionManager);
        // The method defaults to 1. It becomes 0 if the static useTesterEndpoint flag is set when
        // the builder is constructed, and setMethod can override either value.
        method = 1;
        if (ConnectionManager.useTesterEndpoint) {
            method = 0;
        }
    }

    @Override
    protected DeliverableRequest<?, ?> createRequest(ConnectionManager connectionManager, String url, DeliverableRequest.ResultSource<?> parser,
                                                     CacheableRequest.ResponseListener listener, CacheableRequest.ErrorListener errorListener) {
        return new CcDictRequest(method, url, (DeliverableRequest.ResultSource<Map<String, Object>>) parser, connectionManager.getTracker(), connectionManager.getDPConnect(),
                listener, errorListener);
    }

    @Override
    protected DeliverableRequest.ResultSource<?> createParser(final ResponseCallback callback) {
        return new DeliverableRequest.ResultSource<Map<String, Object>>() {
            @Override
            public Map<String, Object> getResult() {
                // A callback of any other type makes this cast throw ClassCastException once the
                // result is requested.
                return ((MapRequestCallback) callback).getParams();
            }
        };
    }

    public CachePolicy setMethod(int method) {
        this.method = method;
        return this;
    }

    public interface MapRequestCallback extends ResponseCallback<Map<String, Object>> {
        Map<String, Object> getParams();
    }

}
