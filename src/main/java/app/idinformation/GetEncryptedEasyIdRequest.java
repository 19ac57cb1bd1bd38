/*
 * Builds the GET request for an account's encrypted Easy ID and turns its JSON body into a
 * GetEncryptedEasyIdResult. The shared base class supplies the domain and authorization header;
 * this class fixes only the method and path and decodes the reply.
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
import jp.co.valvilio.api.rae.idinformation.model.GetEncryptedEasyIdResult;

final class GetEncryptedEasyIdRequest extends IdInformationRequest<GetEncryptedEasyIdResult> {

  GetEncryptedEasyIdRequest(EncryptedEasyIdRequest request,
                            Response.Listener<GetEncryptedEasyIdResult> listener,
                            Response.ErrorListener errorListener) {
    super(request, listener, errorListener);
    // 0 is Volley's Request.Method.GET.
    setMethod(0);
    setUrlPath("engine/api/IdInformation/GetEncryptedEasyId/20140617");
  }

  @Override
  protected GetEncryptedEasyIdResult parseResponse(String responseBody) throws JsonSyntaxException, VolleyError {
    JsonElement rootElement = new JsonParser().parse(responseBody);
    JsonObject rootObject = rootElement.getAsJsonObject();
    // This check runs before decoding, so a body carrying both error and error_description
    // surfaces as IdInformationException rather than as a partly filled result.
    ErrorChecker.checkError(rootObject);
    return new GsonBuilder()
        .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
        .create().fromJson(rootObject, GetEncryptedEasyIdResult.class);
  }
}
