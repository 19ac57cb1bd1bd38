/*
 * Marker specialization of DeepLinkHandler for this app that adds no members.
 */
package com.ralvavan.cyneza.controller;

import app.deeplink2.DeepLinkHandler;

public interface CyneZaDeepLinkHandlerInterface extends DeepLinkHandler {
}
