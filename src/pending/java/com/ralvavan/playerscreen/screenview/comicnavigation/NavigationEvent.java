/*
 * Notification sent by the navigation model, carrying the target page id, scene id and reading
 * direction, with the model as its source. Of these values, only the direction has a getter.
 */
package com.ralvavan.playerscreen.screenview.comicnavigation;

import java.util.EventObject;

public class NavigationEvent extends EventObject
{
	public NavigationEvent(Object pSource, String pPageId, String pSceneId,
			AFComicNavigationModel.ReadingDirection pDirectionReading) {
		super(pSource);
		_pageID = pPageId;
		_sceneID = pSceneId;
		_directionReading = pDirectionReading;
	}
	
	private static final long serialVersionUID = -7624711492654828555L;
	
	private String _pageID;
	private String _sceneID;
	private AFComicNavigationModel.ReadingDirection _directionReading;
	
	public AFComicNavigationModel.ReadingDirection getDirection() {
		return _directionReading;
	}
	
}
