package com.ralvavan.dp.connection.model;

/**
 * Download settings of the connection, as the kiosk controller hands them on (no member is read).
 */
public class DownloadSettings {
}
