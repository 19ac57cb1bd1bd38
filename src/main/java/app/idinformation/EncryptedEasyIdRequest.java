package app.idinformation;

import com.android.volley.Response;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.idinformation.model.GetEncryptedEasyIdResult;
import jp.co.valvilio.api.rae.idinformation.model.GetRaResult;

/**
 * A class which provides access to RAE API's {@code ID Information} engine.
 *
 */
public class EncryptedEasyIdRequest {

  /**
   * build() checks only the base URL, so a request without an access token is still created.
   */
  public static class Builder {

    /**
     * Used unless setBaseUrl overrides it; passing null makes build() throw.
     */
    private String baseUrl = "https://service.example";
    private String accessToken = null;

    /**
     * Instances come only from builder().
     */
    private Builder() {
    }

    public Builder setAccessToken(String accessToken) {
      this.accessToken = accessToken;
      return this;
    }

    public Builder setBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
      return this;
    }

    public EncryptedEasyIdRequest build() {
      if (baseUrl == null) {
        throw new IllegalArgumentException("Domain not set");
      }

      return new EncryptedEasyIdRequest(this);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Both values are copied from the builder at build time, so later builder changes do not affect
   * this object.
   */
  private final String baseUrl;
  private String accessToken;

  private EncryptedEasyIdRequest(Builder builder) {
    this.baseUrl = builder.baseUrl;
    accessToken = builder.accessToken;
  }

  String getAccessToken() {
    return accessToken;
  }

  String getBaseUrl() {
    return baseUrl;
  }

  /**
   * Creates a request to obtain an account's encrypted Easy ID.
   *
   * @param listener Response listener.
   * @param errorListener Error listener.
   * @return A request that can be queued.
   */
  public BaseRequest<GetEncryptedEasyIdResult> newEncryptedEasyIdRequest(
      Response.Listener<GetEncryptedEasyIdResult> listener,
      Response.ErrorListener errorListener) {
    // Each call returns a new request with the current base URL and token; the caller must add it
    // to a queue.
    return new GetEncryptedEasyIdRequest(this, listener, errorListener);
  }

  /**
   * Creates a request to obtain an account's RA information.
   *
   * @param listener Response listener.
   * @param errorListener Error listener.
   * @return A request that can be queued.
   */
  public BaseRequest<GetRaResult> newRaRequest(
      Response.Listener<GetRaResult> listener,
      Response.ErrorListener errorListener) {
    // Shares the same base URL and authorization header as the Easy ID request.
    return new RaRequest(this, listener, errorListener);
  }
}
