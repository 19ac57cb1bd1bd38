/*
 * Builds a POST request that asks the member service to run CreateRegsystem for the client's mall
 * ID. It then reads the JSON reply and accepts it only when it carries no error pair and its
 * "result" is true.
 */
package app.member;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.rae.globalmemberinformation.GlobalMemberInformationException;

import org.json.JSONException;

/**
 * Create register system request implementation.
 */
class CreateRegsystemRequest extends MemberRequest<Void> {
    public CreateRegsystemRequest(GlobalMemberClient client, Response.Listener<Void> listener,
            Response.ErrorListener errorListener) {
        super(client, listener, errorListener);
        setMethod(1);
        setUrlPath("engine/api/GlobalMemberInformation/CreateRegsystem");
        setHeader("Content-Type", "application/json");

        setParam("mallId", client.getMallId());
    }

    @Override
    protected Void parseResponse(String str) throws JSONException, VolleyError {
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(str).getAsJsonObject();

        // Error pairs are checked first, so a service error surfaces with its own code rather than
        // as a false result.
        ErrorChecker.checkError(jsonObject);
        if (!jsonObject.get("result").getAsBoolean()) {
            throw new GlobalMemberInformationException("", "Result is false.");
        }
        return null;
    }
}
