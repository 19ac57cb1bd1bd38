/*
 * Declares the six shared services the app obtains from one place; ServiceContainerImpl builds
 * each one on demand.
 */
package app.di;

import kiosk.managers.ManagerRegistrar;
import app.kiosk6.KioskKitConfigurator;
import kiosk.KioskKitManager;
import app.issue2.TitleLoader;
import app.kiosk7.Scheduler;
import kiosk.managers2.KioskManagerRegistry;

public interface ServiceContainer {
    KioskManagerRegistry getStorage();
    ManagerRegistrar getCache();
    TitleLoader getRenderer();
    KioskKitConfigurator getDownloader();
    KioskKitManager getParser();
    Scheduler getScheduler();
}
