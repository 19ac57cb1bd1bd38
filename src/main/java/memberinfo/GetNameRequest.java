/*
 * Builds a GET request for a member's name and turns the JSON reply into a GetNameResult. Before
 * mapping, the reply is checked for service error fields.
 */
package memberinfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import jp.co.valvilio.api.rae.memberinformation.model.GetNameResult;

final class GetNameRequest extends MemberInformationRequest<GetNameResult> {
    GetNameRequest(NameRequest requestConfig, Response.Listener<GetNameResult> listener, Response.ErrorListener errorListener) {
        super(requestConfig, listener, errorListener);
        // Volley method code 0 is GET.
        setMethod(0);
        setUrlPath("engine/api/MemberInformation/GetName/20110901");
    }

    @Override // BaseRequest
    protected GetNameResult parseResponse(String response) throws JsonSyntaxException, VolleyError {
        JsonObject jsonResponse = new JsonParser().parse(response).getAsJsonObject();
        // Runs before deserialisation, so a reply carrying error fields or a nonzero result code
        // throws instead of being mapped.
        MemberInformationErrors.checkResponseErrors(jsonResponse);
        return new GsonBuilder().registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory()).create().fromJson(jsonResponse, GetNameResult.class);
    }
}
