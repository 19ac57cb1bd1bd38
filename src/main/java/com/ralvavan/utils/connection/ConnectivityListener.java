package com.ralvavan.utils.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityListener extends BroadcastReceiver {
	/**
	 * Interface to manage the Network Connectivity
	 */
	public interface OnConnectivityChangedListener {
		/**
		 * onConnectivityChanged. Callback method called when the Network Connectivity changed.
		 * 
		 * @param isEnabled : {@code True} if the network is reachable, {@code false} otherwise
		 */
		void onConnectivityChanged(boolean isEnabled);
	}

	private static List<OnConnectivityChangedListener> _onConnectivityChangedListener = new ArrayList<OnConnectivityChangedListener>();
	
	/** 
	 * performOnConnectivityChanged
	 * @param isEnabled : boolean isEnabled
	 */
	private void performOnConnectivityChanged(boolean isEnabled) {
		if (_onConnectivityChangedListener != null) {
			for (OnConnectivityChangedListener onConnectivityChangedListener : _onConnectivityChangedListener) {
				if (onConnectivityChangedListener != null)
					onConnectivityChangedListener.onConnectivityChanged(isEnabled);
			}
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null) {
			NetworkInfo networkInfos = connMgr.getActiveNetworkInfo();
			boolean isEnabled = networkInfos != null && networkInfos.isAvailable() && networkInfos.isConnected();

			performOnConnectivityChanged(isEnabled);
		}
	}

	/**
	 * Add an new Listener. It will be noticed when the connectivity changed
	 * 
	 * @param onConnectivityChangedListener the listener to execute when Network Connectivity changed
	 */
	public static void addOnConnectivityChangedListener(OnConnectivityChangedListener onConnectivityChangedListener) {
		if (onConnectivityChangedListener != null)
			_onConnectivityChangedListener.add(onConnectivityChangedListener);
	}
	
	/**
	 * Remove an existing Listener. It will no longer be noticed when the connectivity changed
	 * 
	 * @param onConnectivityChangedListener the listener to unregister
	 */
	public static void removeOnConnectivityChangedListener(OnConnectivityChangedListener onConnectivityChangedListener) {
		if (onConnectivityChangedListener != null)
			_onConnectivityChangedListener.remove(onConnectivityChangedListener);
	}
}
