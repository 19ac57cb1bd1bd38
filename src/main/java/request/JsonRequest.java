/*
 * Sends JSON requests whose query string and body both come from one Payload, read when deliver()
 * calls prepareResult(). getUrl() and getBody() return what was prepared, or the base URL and no
 * body before that.
 */
package request;

import android.util.Log;

import com.android.volley.AuthFailureError;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public abstract class JsonRequest<T> extends DeliverableRequest<T, JsonRequest.Payload> {

    /**
     * URL with the query string from the payload, set in prepareResult().
     */
    private String urlWithParams = null;

    /**
     * Request body from the payload, set in prepareResult().
     */
    private String requestBody = null;

    public JsonRequest(int method, String url, ResultSource<Payload> result,
        ResponseListener<T> responseListener, ErrorListener errorListener) {

        super (method, url, result, responseListener, errorListener);
    }

    @Override
    public String getUrl() {
        return urlWithParams != null ? urlWithParams : super.getUrl();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // No JSON body in the payload means no body is sent, though the content type still says
        // application/json.
        if (requestBody != null) {
            try {
                return requestBody.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("CCJsonRequest", "Body conversion error: ", e);
            }
        }

        return null;
    }

    @Override
    protected void prepareResult(ResultSource<Payload> resultSource) {
        if (resultSource != null) {
            Payload payload = resultSource.getResult();
            String queryString = payload.getQueryString();

            if (queryString != null) {
                // The query string is added to the URL given at construction exactly as it is, so
                // it must include its own separator.
                urlWithParams = super.getUrl() + queryString;
            }

            // payload and query can be both available...
            JSONObject jsonBody = payload.getJsonBody();
            if (jsonBody != null) {
                // The body is fixed as text at this point, so later changes to the JSONObject are
                // not sent.
                requestBody = jsonBody.toString();
            }
        }
    }

    /**
     * Either field may be null: a null query keeps the base URL, and a null body sends no body.
     */
    public static class Payload {
        private final String queryString;
        private final JSONObject jsonBody;

        public Payload(String queryString, JSONObject jsonBody) {
            this.queryString = queryString;
            this.jsonBody = jsonBody;
        }

        public JSONObject getJsonBody() {
            return jsonBody;
        }

        public String getQueryString() {
            return queryString;
        }
    }

}
