/*
 * Adds a required method number to the cache-policy builder: build reaches createRequest, which
 * passes the stored method to the subclass's createRequestForMethod.
 */
package requests;

import app.account.ConnectionManager;
import request.CacheableRequest;
import request.DeliverableRequest;

public abstract class MethodRequestBuilder<T> extends CachePolicy<T> {
    /**
     * -1 means no method has been chosen yet.
     */
    private int method;

    public MethodRequestBuilder(ConnectionManager connectionManager) {
        super(connectionManager);
        this.method = -1;
    }


    @Override
    protected DeliverableRequest<?, ?> createRequest(ConnectionManager connectionManager, String url, DeliverableRequest.ResultSource<?> parser,
                                                     CacheableRequest.ResponseListener listener, CacheableRequest.ErrorListener errorListener) {
        // This check runs after validate has passed, so a missing setMethod call still fails
        // inside build with IllegalStateException.
        if (method == -1) {
            throw new IllegalStateException("No method provided");
        }
        return createRequestForMethod(connectionManager, method, url, parser, listener, errorListener);
    }

    protected abstract DeliverableRequest<?, ?> createRequestForMethod(ConnectionManager connectionManager, int method, String url, DeliverableRequest.ResultSource<?> parser,
                                                                        CacheableRequest.ResponseListener listener, CacheableRequest.ErrorListener errorListener);

    /**
     * The inherited setters return plain CachePolicy, so call this first in a chain or on the
     * typed reference.
     */
    public MethodRequestBuilder<T> setMethod(int method) {
        this.method = method;
        return this;
    }
}
