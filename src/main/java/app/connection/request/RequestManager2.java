/*
 * Adds nothing to RequestManager; the constructor only hands the connection manager up to it.
 */
package app.connection.request;

import app.account.ConnectionManager;

public class RequestManager2 extends RequestManager {

    public RequestManager2(final ConnectionManager app) {
        super(app);
    }
}
