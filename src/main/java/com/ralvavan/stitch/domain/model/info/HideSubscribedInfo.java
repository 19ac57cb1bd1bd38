/*
 * Reads one more flag, "hideSubscribed", on top of what ContainerWidgetInfo reads from the same
 * map; it stays false when the map is null or lacks the key.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

import static com.ralvavan.utils.CollectionsUtils.optBooleanFromMap;

/**
 * Subscription container, with the flag that hides it from subscribed users.
 */
public class HideSubscribedInfo extends ContainerWidgetInfo {

    private static final long serialVersionUID = 1L;

    private boolean _hideSubscription;

    public HideSubscribedInfo(Context context, Map<String, Object> dictionary) {
        super(context, dictionary);
        if (dictionary != null) {
            // The map key "hideSubscribed" differs from the field name, so a search by field name
            // will not find it.
            this._hideSubscription = optBooleanFromMap(dictionary, "hideSubscribed", false);
        }
    }

    public boolean getHideSubscription() {
        return _hideSubscription;
    }
}
