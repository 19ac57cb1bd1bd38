package com.ralvavan.cyneza.controller;

import deeplink.DeepLinkHandlerInterface;

/**
 * Marker type for store deep link handlers; it adds no methods.
 */
public interface CyneZaDeepLinkHandlerInterface extends DeepLinkHandlerInterface {
}
