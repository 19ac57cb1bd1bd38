package com.ralvavan.utils.web.server;

import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * Told of the requests that the local web server of a layout element receives.
 */
public interface WebServerControllerListener {

    /**
     * @return true when the listener answered the request itself
     */
    boolean onRequestReceived(NanoHTTPD.IHTTPSession session);

    /**
     * The values of the body of a request, once it was read.
     */
    void onRequestSaved(List<String> parameters);
}
