package com.android.volley;

import app.account.LoginManager;
import app.callback2.ResultCallback2;
import com.ralvavan.utils.service.error.ConnectionError;
import request.DeliverableRequest;

/**
 * The app's own request queue (no Volley class: ConnectionManager imports it under this name). A
 * DeliverableRequest gets its parameters (deliver()) just before it is queued; one that needs a
 * session waits until the LoginManager has authenticated, and then goes out with whatever token
 * that left, so a failed login comes back as the server's error.
 */
public class d_2 extends RequestQueue {

    private final LoginManager loginManager;

    public d_2(LoginManager loginManager, Cache cache, Network network) {
        super(cache, network);
        this.loginManager = loginManager;
    }

    @Override
    public <T> Request<T> add(final Request<T> request) {
        if (!(request instanceof DeliverableRequest)) {
            return super.add(request);
        }
        final DeliverableRequest<?, ?> deliverable = (DeliverableRequest<?, ?>) request;
        if (deliverable.isAuthenticated() && !loginManager.isLoggedIn()) {
            loginManager.authenticate(new ResultCallback2<Void>() {
                @Override
                public void onResult(Void result, int flags, ConnectionError error) {
                    deliverable.deliver();
                    d_2.super.add(request);
                }
            });
            return request;
        }
        deliverable.deliver();
        return super.add(request);
    }
}
