/*
 * Builds a GET request for the dated GetName endpoint and turns its JSON reply into a
 * GetNameResult once no service error is found.
 */
package app.member;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import jp.co.valvilio.api.rae.globalmemberinformation.model.GetNameResult;

/**
 * Get name request implementation.
 */
class GetNameRequest extends MemberRequest<GetNameResult> {
    public GetNameRequest(GlobalMemberClient client, Response.Listener<GetNameResult> listener,
            Response.ErrorListener errorListener) {
        super(client, listener, errorListener);
        // Method 0 is Volley's GET. No body or parameters are set, so the request depends on the
        // domain and Authorization header from MemberRequest.
        setMethod(0);
        setUrlPath("engine/api/GlobalMemberInformation/GetName/20140819");
    }

    @Override
    protected GetNameResult parseResponse(String str) throws JsonSyntaxException, VolleyError {
        JsonObject jsonObject = new JsonParser().parse(str).getAsJsonObject();

        ErrorChecker.checkError(jsonObject);
        // A new Gson with the AutoParcel adapter factory registered is built on every parse to map
        // the checked object into GetNameResult.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create()
                .fromJson(jsonObject, GetNameResult.class);
    }
}
