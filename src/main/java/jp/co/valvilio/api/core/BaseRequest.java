/*
 * Base for Volley requests that take their method, URL, headers and body from setters called after
 * construction, not from the Volley constructor. getUrl joins domain and path on demand. getBody
 * sends the params as JSON when the Content-Type header starts with application/json, and
 * otherwise uses Volley's form encoding. Parsing decodes the bytes with the response charset and
 * hands the text to the subclass; errors become Volley error responses.
 */
package jp.co.valvilio.api.core;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the API clients' Volley requests (engine token, member and ID information). A request
 * is set up after construction: domain, path, method, headers and body parameters; the body is
 * form-encoded unless the Content-Type header asks for JSON. The response text goes to
 * {@link #parseResponse(String)}.
 */
public abstract class BaseRequest<T> extends Request<T> {

    private static final String CONTENT_TYPE = "Content-Type";
    /**
     * Matched as a prefix, so "application/json; charset=UTF-8" also counts as JSON.
     */
    private static final String JSON = "application/json";

    private final Response.Listener<T> listener;
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Insertion order is kept, so form fields and JSON keys go out in the order they were set.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * The superclass is built with GET, so the real method lives here and getMethod returns it.
     */
    private int method = Method.GET;
    private String domain;
    private String urlPath = "";

    protected BaseRequest(Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // No URL is passed here; getUrl builds it from domain and urlPath each time Volley asks.
        super(Method.GET, null, errorListener);
        this.listener = listener;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void removeHeader(String name) {
        headers.remove(name);
    }

    public void setParam(String name, String value) {
        params.put(name, value);
    }

    @Override
    public int getMethod() {
        return method;
    }

    @Override
    public String getUrl() {
        String base = domain == null ? "" : domain;
        // Domain "a.b" and path "c" give "a.b/c", and a domain "a.b/" gives the same without a
        // second slash. A null domain gives "/c".
        return base.endsWith("/") ? base + urlPath : base + "/" + urlPath;
    }

    @Override
    public Map<String, String> getHeaders() {
        // This returns the live map, not a copy.
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    private boolean isJsonBody() {
        String type = headers.get(CONTENT_TYPE);
        return type != null && type.startsWith(JSON);
    }

    @Override
    public String getBodyContentType() {
        // For JSON, the header's own value is sent, charset included; otherwise Volley's form
        // content type is used.
        return isJsonBody() ? headers.get(CONTENT_TYPE) : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (isJsonBody()) {
            // Gson writes the String map as a flat object, so params a=1 and b=2 become
            // {"a":"1","b":"2"} in UTF-8.
            return new Gson().toJson(params).getBytes(Charset.forName("UTF-8"));
        }
        // Volley form-encodes getParams here.
        return super.getBody();
    }

    @Override
    public BaseRequest<T> setTag(Object tag) {
        // Returning this type lets callers chain setTag with the other setters.
        super.setTag(tag);
        return this;
    }

    public void enqueue(RequestQueue queue) {
        queue.add(this);
    }

    /**
     * Turns the response text into the result; may throw the API's own VolleyError.
     */
    protected abstract T parseResponse(String body) throws Exception;

    protected T parseResult(NetworkResponse response) throws Exception {
        return parseResponse(new String(response.data, parseCharset(response)));
    }

    protected Charset parseCharset(NetworkResponse response) {
        // UTF-8 is used when the response headers name no charset.
        return Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Cache headers come from the response, so Volley's cache rules apply to the parsed
            // result.
            return Response.success(parseResult(response), HttpHeaderParser.parseCacheHeaders(response));
        } catch (VolleyError e) {
            // A VolleyError thrown by parseResponse is passed on unchanged, so error listeners see
            // the API's own error type.
            return Response.error(e);
        } catch (Exception e) {
            // Any other failure, such as a JSON syntax error, is wrapped in a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener, a successful result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
