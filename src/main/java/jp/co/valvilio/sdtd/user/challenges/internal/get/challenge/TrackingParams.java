/*
 * Gathers app and device details sent with challenge requests. with() reads the package name and
 * version name from the PackageManager and the OS release and model from Build, then returns a
 * filled builder; Lombok null-checks every field, so build() throws if versionName is null.
 */
package jp.co.valvilio.sdtd.user.challenges.internal.get.challenge;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;

import com.squareup.moshi.Json;

import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Required;

import lombok.Builder;
import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.Value;
import lombok.experimental.Accessors;

@Value
@Accessors(fluent = true)
@Builder(builderClassName = "Builder")
@Keep
public class TrackingParams {

    @Json(name = "app")
    @Required
    @NonNull
    String applicationName;

    @Json(name = "app_ver")
    @Required
    @NonNull
    String applicationVersion;

    @Json(name = "os")
    @Required
    @NonNull
    String operatingSystem;

    @Json(name = "os_ver")
    @Required
    @NonNull
    String operatingSystemVersion;

    @Json(name = "model")
    @Required
    @NonNull
    String deviceModel;

    /**
     * SneakyThrows lets the checked NameNotFoundException from getPackageInfo propagate without a
     * throws clause.
     */
    @SneakyThrows
    public static TrackingParams.Builder with(final Context context) {
        final Application application = (Application) context.getApplicationContext();
        final String pkg = application.getPackageName();

        final PackageManager packageManager = application.getPackageManager();
        final PackageInfo packageInfo = packageManager.getPackageInfo(pkg, /* flags = */ 0);

        final String os = "android";
        final String osVersion = Build.VERSION.RELEASE;

        final String model = Build.MODEL;
        final String manufacturer = Build.MANUFACTURER;
        final String deviceModel;
        // Case-sensitive check avoids repeating the maker: MODEL "X1" with MANUFACTURER "Maker"
        // gives "Maker X1", while MODEL "Maker X1" is kept unchanged.
        if (model.contains(manufacturer)) {
            deviceModel = model;
        } else {
            deviceModel = manufacturer + " " + model;
        }

        return TrackingParams.builder()
                .applicationName(pkg)
                .applicationVersion(packageInfo.versionName)
                .operatingSystem(os)
                .operatingSystemVersion(osVersion)
                .deviceModel(deviceModel);
    }
}
