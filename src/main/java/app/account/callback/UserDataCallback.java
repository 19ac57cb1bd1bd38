/*
 * Callback with one method, handed remote user data of one type along with its offset, count,
 * code, ConnectionError and the items.
 */
package app.account.callback;

import com.ralvavan.dp.connection.model.RemoteUserData2;
import com.ralvavan.dp.connection.model.RemoteUserData2.RemoteUserDataType;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Collection;

public interface UserDataCallback {
    void onResult(RemoteUserDataType type, int offset, int count, int code, ConnectionError error, Collection<RemoteUserData2> userData);
}
