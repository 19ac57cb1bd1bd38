/*
 * Builds JSON requests whose body comes from the caller's callback. The parser asks the
 * JsonRequestCallback for a payload, and createRequestForMethod wraps that source in a
 * JsonObjectRequest with the method number set on MethodRequestBuilder.
 */
package requests;

import org.json.JSONObject;

import app.account.ConnectionManager;
import request.CacheableRequest;
import request.DeliverableRequest;
import request.JsonObjectRequest;
import request.JsonRequest;

public class JsonRequestBuilder extends MethodRequestBuilder<JSONObject> {
    public JsonRequestBuilder(ConnectionManager connectionManager) {
        super(connectionManager);
    }

    @Override
    protected DeliverableRequest.ResultSource<?> createParser(final ResponseCallback callback) {
        return new DeliverableRequest.ResultSource<JsonRequest.Payload>() {
            @Override
            public JsonRequest.Payload getResult() {
                // The callback given to setCallback must implement JsonRequestCallback, or this
                // cast throws ClassCastException. buildPayload runs only when the request asks for
                // its result, not during build, and build never uses this parser when setPayload
                // was given a value.
                return ((JsonRequestCallback) callback).buildPayload();
            }
        };
    }

    @Override
    protected DeliverableRequest<?, ?> createRequestForMethod(ConnectionManager connectionManager, int method, String url, DeliverableRequest.ResultSource<?> parser,
                                                              CacheableRequest.ResponseListener listener, CacheableRequest.ErrorListener errorListener) {
        return new JsonObjectRequest(method, url, (DeliverableRequest.ResultSource<JsonRequest.Payload>) parser, listener, errorListener);
    }


    public interface JsonRequestCallback extends ResponseCallback<JSONObject> {
        JsonRequest.Payload buildPayload();
    }
}
