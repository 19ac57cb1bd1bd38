/*
 * Base for status objects that announce property changes through a java.beans
 * PropertyChangeSupport, either to listeners for every property or to listeners for one named
 * property. _changeSupport is not created here, so a subclass must assign it before any listener
 * method runs. All four methods lock on the status object.
 */
package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public abstract class Status implements Serializable {

	public enum LoadState {
		Loading, Loaded, None
	}

	private static final long serialVersionUID = 1L;
	protected PropertyChangeSupport _changeSupport;

	/**
	 * Adds the listener only if that same object, compared by identity, is not already registered
	 * for all properties.
	 */
	public synchronized void addListener(PropertyChangeListener listener) {
		
		boolean alreadyExistes = false;
		
		PropertyChangeListener[] changeSupportlistener = _changeSupport.getPropertyChangeListeners();
		
		for (PropertyChangeListener listener2 : changeSupportlistener) {
			if (listener2 == listener) {
				alreadyExistes = true;
				break;
			}
		}
		
		if (!alreadyExistes) {
		_changeSupport.addPropertyChangeListener(listener);
		}
	}

	public synchronized void addListener(String property, 	PropertyChangeListener listener) {

		boolean alreadyExistes = false;
		// Looks only at listeners registered for this property, so a listener added for all
		// properties can still be added here too.
		PropertyChangeListener[] changeSupportlistener = _changeSupport.getPropertyChangeListeners(property);
		for (PropertyChangeListener listener2 : changeSupportlistener) {
			
			if (listener2 == listener) {
				alreadyExistes = true;
				break;
			}
		}
		
		if (!alreadyExistes) {
		
		_changeSupport.addPropertyChangeListener(property.toString(), listener);
		}
		

	}

	/**
	 * Removes only a registration made without a property; PropertyChangeSupport keeps the two
	 * kinds apart.
	 */
	public synchronized void removeListener(PropertyChangeListener listener) {
		_changeSupport.removePropertyChangeListener(listener);
	}

	public synchronized void removeListener(String property,
			PropertyChangeListener listener) {
		_changeSupport.removePropertyChangeListener(property, listener);
	}

}
