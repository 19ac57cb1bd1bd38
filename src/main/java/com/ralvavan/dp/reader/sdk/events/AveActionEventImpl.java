/*
 * Layout element event with code 1055 that also keeps the AveActionDescription it was built with.
 * toMap puts only the action's type name, not the action itself, under the key action.
 */
package com.ralvavan.dp.reader.sdk.events;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class AveActionEventImpl extends LayoutElementEventImpl {
    AveActionDescription action;

    AveActionEventImpl(Location location, LayoutElementDescription element, AveActionDescription action) {
        super(1055, location, element);
        this.action = action;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> params = super.toMap();
        params.put("action", action.getTypeName());
        return params;
    }
}
