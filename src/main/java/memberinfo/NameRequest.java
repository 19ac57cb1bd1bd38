/*
 * Holds the domain and access token for a name lookup and creates the request that sends them. The
 * domain is fixed at build time, while the token can be replaced later. Instances come only from
 * the nested builder, which starts from a default domain and rejects a null one.
 */
package memberinfo;

import com.android.volley.Response;

import jp.co.valvilio.api.core.BaseRequest;
import jp.co.valvilio.api.rae.memberinformation.model.GetNameResult;

public class NameRequest {
    private String accessToken;
    private final String domain;

    private NameRequest(RequestConfigBuilder builder) {
        this.domain = builder.domain;
        this.accessToken = builder.accessToken;
    }

    public static RequestConfigBuilder builder() {
        return new RequestConfigBuilder();
    }

    String getAccessToken() {
        return this.accessToken;
    }

    String getDomain() {
        return this.domain;
    }

    /**
     * Each call makes a new request that copies the domain and token in its constructor. A later
     * setAccessToken does not change requests already created.
     */
    public BaseRequest<GetNameResult> createRequest(Response.Listener<GetNameResult> listener, Response.ErrorListener errorListener) {
        return new GetNameRequest(this, listener, errorListener);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public static class RequestConfigBuilder {
        private String accessToken = null;
        private String domain = "https://api.example";

        private RequestConfigBuilder() {
        }

        public RequestConfigBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public NameRequest build() {
            if (this.domain != null) {
                return new NameRequest(this);
            }
            throw new IllegalArgumentException("Domain not set");
        }
    }
}
