package com.ralvavan.utils.net;

/**
 * Kinds of network connection a download may use.
 */
public enum ConnectionType {
    WIFI, MOBILE, ETHERNET, WIMAX
}
