package connection.service;

import com.ralvavan.dp.connection.model.ConnectionAccount.ConnectionType2;

import callbacks.ConnectionListener;
import callbacks.ResponseCallback;

/**
 * Basic interface of data connection.
 */
public interface DataConnection {

	/**
	 * Set the Callback for the data connection.
	 * @param listener
	 */
	void setCallback(ConnectionListener listener);

	/**
	 * @return the endpoint for the connection if exists.
	 */
	String getEndpoint();

	/**
	 * @return true if the connection is ready, false otherwise.
	 */
	boolean isConnected();

	/**
	 * Send a Messages along with the corresponding Datas.
	 * 
	 * @param id the id of the action.
	 * @param data the datas of the request.
	 * @param type the type of the request.
	 */
	void sendRequest(String id, ConnectionType2 type, String data, ResponseCallback callback);

	/**
	 * Send a Messages along with the corresponding Datas.
	 * 
	 * @param id the id of the action.
	 * @param message the message to send.
	 * @param type the type of the request.
	 */
	void sendMessage(String id, String message, ConnectionType2 type, ResponseCallback callback);
}
