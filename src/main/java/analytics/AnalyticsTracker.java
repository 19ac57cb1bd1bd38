/*
 * Takes the current account's computeHash() value from the connection manager as the user id and
 * passes it, with a parameter builder, to sendPayload, which ignores both.
 */
package analytics;

import com.google.gson.Gson;

import app.account.ConnectionManager;

public class AnalyticsTracker
{
    public Gson gson;
    public ConnectionManager api;

    public AnalyticsTracker(ConnectionManager api)
    {
        gson = new Gson();
        this.api = api;
    }

    public void sendEvent(ParamsBuilder params)
    {
        sendPayload(api.getUserData().getAccount().computeHash(), params);
    }

    public void sendPayload(String userId, ParamsBuilder params)
    {
        // Does nothing.
    }

    public static interface ParamsBuilder
    {
    }
}
