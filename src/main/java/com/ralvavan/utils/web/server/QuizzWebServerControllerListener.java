package com.ralvavan.utils.web.server;

import java.util.Map;

/**
 * A web server listener that also receives quiz results: the statement data of a quiz element, and
 * the parameters posted to the local web server for a document.
 */
public interface QuizzWebServerControllerListener extends WebServerControllerListener {

    void onRequestReceived(Map<String, Object> statementData);

    void onRequestReceived(String documentId, String channelName, String fileName, Map<String, String> params);
}
