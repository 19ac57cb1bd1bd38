/*
 * Receives a page of remote user data of one type, with page, page size, total and error passed
 * before the data collection.
 */
package kiosk.service.listener;

import com.ralvavan.dp.connection.model.RemoteUserData2;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Collection;

/**
 * Callback for user data related requests
 *
 */

public interface UserDataListener {

    void onUserDataLoaded(RemoteUserData2.RemoteUserDataType type, int page, int perPage, int total, ConnectionError error, Collection<RemoteUserData> userData);

}
