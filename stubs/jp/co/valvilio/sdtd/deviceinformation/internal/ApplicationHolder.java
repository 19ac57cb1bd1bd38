// Stand-in for the device-information SDK of the account SDK (not in this project, not
// served): the holder of the running Application, as the platform's ActivityThread reports it.
package jp.co.valvilio.sdtd.deviceinformation.internal;

import android.app.Application;

public final class ApplicationHolder {

    private ApplicationHolder() {
    }

    public static Application a() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
