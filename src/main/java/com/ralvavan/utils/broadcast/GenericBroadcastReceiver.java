/*
 * Turns system connectivity broadcasts and local request-error broadcasts into calls to abstract
 * callbacks that subclasses implement, with protected snackbar fields they can share. register
 * builds both receivers lazily through createReceivers and attaches them to the stored context.
 * unregister detaches both and dismisses the snackbars, so it must follow a matching register.
 */
package com.ralvavan.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvavan.utils.Internet;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.atomic.AtomicBoolean;

import app.connection.request.RequestManager;

public abstract class GenericBroadcastReceiver {
	protected Context _context;
	protected BroadcastReceiver _connectivityBroadcast;
	protected BroadcastReceiver _volleyErrorBroadcast;
	
	protected Snackbar _snackBarNoConnectivity;
	protected Snackbar _snackBarVolleyError;
	
	public GenericBroadcastReceiver(Context context) {
		_context = context;
	}
	
	protected void createReceivers() {
		if(_volleyErrorBroadcast == null){
			_volleyErrorBroadcast = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onVolleyError(context, intent);
				}
			};
		}
		
		if(_connectivityBroadcast == null){
			 // Seeded with the state when the receiver is built, because the first broadcast can
			 // arrive right after registration and needs a baseline to compare against.
			 final AtomicBoolean wasConnected = new AtomicBoolean(Internet.checkInternetConnection(_context));
			_connectivityBroadcast = new BroadcastReceiver() {

			    @Override
			    public void onReceive(final Context context, final Intent intent) {
			        final boolean isConnected = Internet.checkInternetConnection(context);

			        // Only a loss of connectivity, or any broadcast while the last known state was
			        // offline, reaches the callback; online-to-online repeats are dropped.
			        // Example: offline then online gives wasConnected false, so the callback fires
			        // with true.
			        if(!isConnected || !wasConnected.get()){
			            onConnectivityChange(context, Internet.checkInternetConnection(context));
			        }

			        //keep in mind that this code can be invoked as soon as you register the Broadcast Receiver
			        wasConnected.set(isConnected);
			    }
			};
		}
	}
	
	public abstract void onVolleyError(Context context, Intent intent);
	public abstract void onConnectivityChange(Context context, boolean state);
	public abstract void onUpdate(Context context, Intent intent);
	
	public abstract View getContainer();
	
	public void dismissSnackBars(){
		// While the device is still offline, the no-connectivity snackbar is kept on screen.
		if(_snackBarNoConnectivity != null && Internet.checkInternetConnection(_context)){
			_snackBarNoConnectivity.dismiss();
		}
		if(_snackBarVolleyError != null){
			_snackBarVolleyError.dismiss();
		}
	}
	
	public void register(){
		// Only receivers that are still null are built, so calling register again reuses the same
		// instances.
		createReceivers();
		IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        _context.registerReceiver(_connectivityBroadcast, f); 
        LocalBroadcastManager.getInstance(_context).registerReceiver((_volleyErrorBroadcast), new IntentFilter(RequestManager.intentNameError));
	}
	
	protected void showSnackbarOnce(Snackbar snackbar){
        // Keeps repeated events from stacking duplicate copies of the same snackbar.
        if(!snackbar.isShownOrQueued()){
        	snackbar.show();
        }
	}
	
	public void unregister() {
		// Context throws IllegalArgumentException for a receiver that is not registered, so
		// register must have run first.
		_context.unregisterReceiver(_connectivityBroadcast);
		LocalBroadcastManager.getInstance(_context).unregisterReceiver(_volleyErrorBroadcast);
		dismissSnackBars();
	}
}
