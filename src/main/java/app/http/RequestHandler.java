/*
 * Declares a handler that turns an HTTP method, a path and two parameters into a NanoHTTPD
 * response.
 */
package app.http;

import fi.iki.elonen.NanoHTTPD;

public interface RequestHandler {

    NanoHTTPD.Response handle(NanoHTTPD.Method session, String path, String param1, String param2);
}
