/*
 * Builds the GET request for an account's RA information and decodes its JSON body into a
 * GetRaResult. It follows the same steps as the Easy ID request but uses its own path.
 */
package app.idinformation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;
import jp.co.valvilio.api.rae.idinformation.model.GetRaResult;

/**
 * An Android Volley request to get RA information with your access token.
 *
 */
class RaRequest extends IdInformationRequest<GetRaResult> {

  public RaRequest(EncryptedEasyIdRequest request,
                   Response.Listener<GetRaResult> listener,
                   Response.ErrorListener errorListener) {
    super(request, listener, errorListener);
    // 0 is Volley's Request.Method.GET.
    setMethod(0);

    setUrlPath("engine/api/IdInformation/GetRa/20110601");
  }

  @Override
  protected GetRaResult parseResponse(String responseBody) throws JsonSyntaxException, VolleyError {
    JsonElement rootElement = new JsonParser().parse(responseBody);
    JsonObject rootObject = rootElement.getAsJsonObject();
    // A body with both error and error_description throws IdInformationException here instead of
    // being decoded.
    ErrorChecker.checkError(rootObject);
    return new GsonBuilder()
        .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
        .create().fromJson(rootObject, GetRaResult.class);
  }
}
