/*
 * Base for the user-interface events, storing an int feature code that toMap writes under
 * "uiFeatureCode" as its name from UserInterfaceCodes.featureName; the Integer argument is
 * unboxed, so null throws.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.UserInterfaceCodes;

import java.util.Map;

class UserInterfaceEventImpl extends ContainerEventImpl {
	int featureCode;

	UserInterfaceEventImpl(int eventType, Location location, Integer feature) {
		super(eventType, location);
		featureCode = feature;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("uiFeatureCode", UserInterfaceCodes.featureName(featureCode));
		return map;
	}

}
