/*
 * Serializable holder for annotation synchronization configuration: a factory name string and
 * separate local and distant settings maps, each starting null.
 */
package com.ralvavan.dp.reader.model.annotations.settings;

import java.io.Serializable;
import java.util.Map;

public class AnnotationsSettings implements Serializable {

	/**
	 * Stored and returned as a plain string; nothing here resolves it to a factory class.
	 */
	protected String _synchServiceFactory;
	protected Map<String, Object> _localSettings;
	protected Map<String, Object> _distantSettings;
	
	public AnnotationsSettings() {
	}

	public Map<String, Object> getDistantSettings() {
		return _distantSettings;
	}

	public Map<String, Object> getLocalSettings() {
		return _localSettings;
	}

	public String getSynchServiceFactory() {
		return _synchServiceFactory;
	}

	public void setDistantSettings(Map<String, Object> distantSettings) {
		_distantSettings = distantSettings;
	}

	public void setSynchServiceFactory(String synchServiceFactory) {
		_synchServiceFactory = synchServiceFactory;
	}	
}
