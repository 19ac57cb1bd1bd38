/*
 * Sends a request whose parameters come from a map and turns the server's JSON reply into a map
 * result. Calling deliver() runs prepareResult(), which puts the parameters into the URL for GET
 * or into the body for POST, so the request must not be sent before that. A network reply must
 * carry a "result" object with a numeric status; a failed status becomes a VolleyConnectionError.
 * The "data" part, decrypted when it carries "crypt", is parsed into the map. The cache stores
 * that decoded text instead of the whole reply, so a cache hit skips all reply checks.
 */
package request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.error.VolleyConnectionError;
import com.ralvavan.dp.connection.utils.DPConnect;
import com.ralvavan.utils.service.error.ConnectionError;

import app.connection.JsonQueryUtils;
import app.error.VolleyErrorFactory;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first type parameter is the parsed result map and the second is the parameter map taken from
 * the ResultSource.
 */
public class CcDictRequest extends DeliverableRequest<Map<String, Object>, Map<String, Object>> {

    /**
     * URL with the query string built from the request params in prepareResult().
     */
    private String cachedUrl = null;

    /**
     * Request body built from the request params in prepareResult().
     */
    private String cachedBody = null;

    /**
     * Turns the numeric status from the reply into a ConnectionError that can be checked for
     * success.
     */
    private final VolleyErrorFactory errorFactory;

    /**
     * Decrypts the "crypt" payload using the two values taken from the "seal" object.
     */
    private final DPConnect dpConnect;

    public CcDictRequest(int method, String url,
                         ResultSource <Map<String, Object>> result,
                         VolleyErrorFactory errorFactory,
                         DPConnect dpConnect,
                         ResponseListener <Map<String, Object>> responseListener,
                         ErrorListener errorListener) {

        super (method, url, result, responseListener, errorListener);
        this.errorFactory = errorFactory;
        this.dpConnect = dpConnect;
    }

    @Override
    protected Response <ParsedResponse <Map<String, Object>>> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with utf-8 used when the header
            // names none.
            final String jsonString = new String(
                response.data,
                HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            // A cached body is the decoded data, which need not be an object, so only a network
            // response is read as the result envelope.
            final JSONObject json = cacheHit ? null : new JSONObject(jsonString);
            String decodedData = jsonString;

            // Only a network reply has the result object; its status and message fields must
            // exist, or a JSONException turns the reply into a ParseError.
            if (!cacheHit) {
                // check error
                JSONObject result = json.getJSONObject("result");
                String status = result.getString("status");
                String message = result.getString("message");

                int status_code;
                try {
                    // A status such as "abc" throws here, so the code becomes DecodedResponseError
                    // and the exception text replaces the server message.
                    status_code = Integer.parseInt(status);
                } catch (Exception e) {
                    status_code = ConnectionError.ConnectionErrorType.DecodedResponseError.getConnectionError();
                    message = e.getMessage();
                }

                ConnectionError.ConnectionErrorType errorType = ConnectionError.ConnectionErrorType.getConnectionErrorType(status_code);
                ConnectionError error = errorFactory.getError(errorType);

                // Response.error does not go through parseNetworkError(), so this error reaches
                // deliverError() unwrapped and the listener gets flags 0.
                if (!ConnectionError.isSuccess(error)) {
                    error.setAditionalMessage(message);
                    return Response.error(new VolleyConnectionError(error));
                }

                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // An object with "crypt" is encrypted and needs its "seal" object with
                    // "crypted" and "envKey"; any other object is used as plain JSON text.
                    if (data.has("crypt")) {
                        String crypt = data.getString("crypt");
                        JSONObject seal = data.getJSONObject("seal");
                        String crypted = seal.getString("crypted");
                        String envKey = seal.getString("envKey");
                        decodedData = dpConnect.decryptWithDictionary(crypt, crypted, envKey);
                    } else {
                        decodedData = data.toString();
                    }
                } else {
                    // When "data" is an array its text is kept; when it is missing or a scalar, an
                    // empty string is parsed.
                    JSONArray dataArray = json.optJSONArray("data");
                    if (dataArray != null) decodedData = dataArray.toString();
                    else decodedData = "";
                }
            }

            // Parse JSON into simple <String, Object> map...
            final Map<String, Object> result = JsonQueryUtils.parseJsonToMap(decodedData);

            // The cache gets the decoded data, so on a cache hit jsonString is already the
            // payload.
            Cache.Entry cacheEntry = buildBodyCacheEntry(response, decodedData);
            return buildSuccess(result, cacheEntry);

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }


    @Override
    protected void notifyError(VolleyError error, int flags) {
        if (error instanceof VolleyConnectionError) {
            ConnectionError connectionError = ((VolleyConnectionError) error).getConnectionError();
            // This tag matches none of the tags CacheableRequest.addMarker() checks, so it only
            // goes to Volley's marker log before the listener is called.
            addMarker("connection-error: " + connectionError.getType().name() + ": " + connectionError.getMessage());
        }
        super.notifyError(error, flags);
    }

    private Cache.Entry buildBodyCacheEntry(NetworkResponse response, String decodedData) {
        // The bytes use the platform default charset, while the read path decodes with the charset
        // from the header.
        NetworkResponse newResponse = withBody(response, decodedData.getBytes());

        if (isNoCache()) {
            // With noCache set, expiry follows the server's HTTP cache headers; otherwise
            // parseCacheHeaders() applies this request's TTLs.
            return HttpHeaderParser.parseCacheHeaders(newResponse);
        } else {
            return parseCacheHeaders(newResponse);
        }
    }

    private static NetworkResponse withBody(NetworkResponse response, byte[] body) {
        // Only the body changes; status, headers, notModified and timing are copied.
        return new NetworkResponse(response.statusCode, body, response.headers, response.notModified, response.networkTimeMs);
    }

    @Override
    public String getUrl() {
        // Once a GET is prepared, this URL also serves as the cache key unless a key is set, so
        // each parameter set is cached apart.
        return cachedUrl != null ? cachedUrl : super.getUrl();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        try {
            // On a UTF-8 encoding error the error is logged and null is returned.
            body = cachedBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("CCDictRequest", "Body conversion error: ", e);
        }

        return body;
    }

    @Override
    protected void prepareResult(ResultSource<Map<String, Object>> resultSource) {
        if (resultSource != null) {
            Map<String, Object> params = resultSource.getResult();
            if (getMethod() == Method.GET) {
                // GET passes false for encodeData and appends the result to the constructor URL.
                String queryString = CcDictRequest.buildQueryString(params, false);
                cachedUrl = super.getUrl() + queryString;

            } else if (getMethod() == Method.POST) {
                // POST sends all params, "data" included, through JsonQueryUtils with encoding on,
                // and not through the local helper.
                cachedBody = JsonQueryUtils.buildQueryString(params, true);
            }
        }
    }

    /**
     * Builds the query string; the "data" param is taken out and appended
     * last, as it is.
     */
    private static String buildQueryString(Map<String, Object> params, boolean encodeData) {
        String queryString;
        if (params.containsKey("data")) {
            // The "data" entry is removed from the map passed in, so that map no longer holds it
            // afterward.
            Object dataVal = params.remove("data");
            queryString = JsonQueryUtils.buildQueryString(params, encodeData);
            // For params {a=1, data=X}, the JsonQueryUtils text for {a=1} is followed by
            // "&data=X", with X added through string concatenation as it is.
            queryString += "&data=" + dataVal;
        } else {
            queryString = JsonQueryUtils.buildQueryString(params, encodeData);
        }
        return queryString;
    }

}
