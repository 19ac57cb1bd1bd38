/*
 * Looks up the installed services that match an implicit service intent and, when it finds a
 * match, copies the intent with that service's package and class name set as its component.
 */
package com.ralvavan.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {

    /**
     * Makes an implicit service intent explicit: null unless exactly one installed service answers
     * it.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // No match and several matches both give null, so the caller never gets a target chosen
        // among several.
        if (services == null || services.size() != 1) {
            return null;
        }
        ResolveInfo service = services.get(0);
        // The copy keeps the original's action, data, extras and flags; only the component is
        // added.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
        return explicitIntent;
    }
}
