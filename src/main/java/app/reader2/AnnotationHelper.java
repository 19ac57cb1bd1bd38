/*
 * Maps map-config classes to the annotation sync factory classes that serve them, and builds
 * annotation settings and one shared sync manager from a kiosk's config. The static block
 * registers AwsConfig with AnnotationSyncServiceFactory. registerFactory keeps the first factory
 * for a class and ignores later ones.
 */
package app.reader2;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.reader.model.annotations.AnnotationSyncManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationsSyncFactory;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;

import aws.config.AwsConfig;
import aws.config.MapConfig;

import java.util.HashMap;
import java.util.Map;

public class AnnotationHelper {

    private static final Map<Class, Class> factories = new HashMap<>();

    private static AnnotationSyncManager annotationService;

    static {
        registerFactory(AwsConfig.class, AnnotationSyncServiceFactory.class);
    }

    public static AnnotationsSettings createSettings(KioskKitController kiosk) {
        AnnotationsSettings settings = new AnnotationsSettings();
        if (kiosk.getMapConfig() != null) {
            // The lookup uses the config's exact runtime class, so a subclass of a registered
            // config needs its own registration.
            settings.setSynchServiceFactory(getFactory(kiosk.getMapConfig().getClass()).getName());
            settings.setDistantSettings(kiosk.getMapConfig().getValues());
        }
        return settings;

    }

    public static AnnotationSyncManager getAnnotationService(KioskKitController kiosk) {
        // The manager is built once, from the first kiosk passed in; later calls return that same
        // manager whatever kiosk they give.
        if (annotationService == null) {
            annotationService = new AnnotationSyncManager(kiosk.getAppContext(), createSettings(kiosk));
        }
        return annotationService;
    }

    public static void registerFactory(Class<? extends MapConfig> config, Class<? extends AnnotationsSyncFactory> factory) {
        if (!factories.containsKey(config)) {
            factories.put(config, factory);
        }
    }

    public static Class<? extends AnnotationsSyncFactory> getFactory(Class<? extends MapConfig> config) {
        return factories.get(config);
    }

}
