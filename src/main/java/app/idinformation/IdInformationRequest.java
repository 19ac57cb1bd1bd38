/*
 * Shared base for the ID Information requests. It copies the domain and access token from an
 * EncryptedEasyIdRequest and converts error bodies into an IdInformationException that carries
 * this request and the network response. Subclasses set the method and path and decode the success
 * body.
 */
package app.idinformation;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.idinformation.IdInformationException;
import com.android.volley.NetworkResponse;

/**
 * Base class of all RAE ID Information requests.
 *
 */
abstract class IdInformationRequest<T> extends BaseRequest<T> {

  IdInformationRequest(EncryptedEasyIdRequest request,
                       Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
    super(listener, errorListener);
    setDomain(request.getBaseUrl());
    addAuthorizationHeader(request.getAccessToken());
  }

  @Override
  protected VolleyError parseNetworkError(VolleyError error) {
    // Without a response body, for example on a timeout, the Volley error is passed through
    // unchanged.
    if (error.networkResponse != null && error.networkResponse.data != null) {
      try {
        String jsonString = new String(
            error.networkResponse.data,
            parseCharset(error.networkResponse).name());
        JsonElement rootElement = new JsonParser().parse(jsonString);
        JsonObject rootObject = rootElement.getAsJsonObject();
        ErrorChecker.checkError(rootObject);
      } catch (IdInformationException ridIfe) {
        return new IdInformationException(
            ridIfe.getErrorCode(),
            ridIfe.getMessage(),
            this,
            error.networkResponse,
            ridIfe);
      } catch (Exception e) {
        // Any other failure, such as a body that is not JSON or not an object, is only logged, and
        // the original error is returned.
        Log.w(getClass().getSimpleName(), "Error while parsing error: " + e.toString());
      }
    }

    return error;
  }

  @Override
  protected T parseResult(NetworkResponse response) throws Exception {
    try {
      return super.parseResult(response);
    } catch (IdInformationException ridIfe) {
      throw new IdInformationException(
          ridIfe.getErrorCode(),
          ridIfe.getMessage(),
          this,
          response,
          ridIfe);
    }
  }

  public void addAuthorizationHeader(Object accessToken) {
    // For example, token abc gives the header value "OAuth2 abc".
    String formattedToken = "OAuth2 " + accessToken;
    setHeader("Authorization", formattedToken);
  }
}
