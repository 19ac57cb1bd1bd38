package com.ralvavan.dp.connection.model;

/**
 * Profile information of the signed-in user that the kiosk may cache; the logout callback
 * (kiosk.service.ClearCallback) clears it when there is one.
 */
public interface UserInfo {
    void clear();
}
