/*
 * Reads the whole reply body as a single JSON object and returns it together with a cache entry.
 * The parameters come from JsonRequest's Payload.
 */
package request;

import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Response;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends JsonRequest<JSONObject> {

    public JsonObjectRequest(
        int method,
        String url,
        ResultSource<Payload> resultSource,
        ResponseListener<JSONObject> responseListener,
        ErrorListener errorListener) {

        super(method, url, resultSource, responseListener, errorListener);
    }

    @Override
    protected Response<ParsedResponse<JSONObject>> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                response.data,
                HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            Cache.Entry cacheEntry;
            // With noCache, expiry follows the server's HTTP cache headers; otherwise the request
            // TTLs from CacheableRequest apply and the ETag is kept. Bad JSON or an unknown
            // charset becomes a ParseError.
            if (isNoCache()) {
                cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            } else {
                cacheEntry = parseCacheHeaders(response);
            }

            return buildSuccess(new JSONObject(jsonString), cacheEntry);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
