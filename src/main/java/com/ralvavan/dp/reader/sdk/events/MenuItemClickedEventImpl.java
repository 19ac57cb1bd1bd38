/*
 * Event 1031 with a fixed feature code of 1; the clicked item's type is kept as an int and written
 * to the map as its name from UserInterfaceCodes.actionName.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.UserInterfaceCodes;

import java.util.Map;

class MenuItemClickedEventImpl extends UserInterfaceEventImpl {
	
	int menuItemType;
	MenuItemClickedEventImpl(Location location, Integer mit) {
		super(1031, location, 1);
		menuItemType = mit;
	}
	
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("menuItemType", UserInterfaceCodes.actionName(menuItemType));
		return map;
	}

}
