/*
 * Reports a user action result by its remote user data type, with a connection error.
 */
package kiosk.service.listener;

import com.ralvavan.dp.connection.model.RemoteUserData2;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Callback for user action related requests
 *
 */

public interface UserActionListener {

    void onUserResult(RemoteUserData2.RemoteUserDataType type, ConnectionError error);

}
