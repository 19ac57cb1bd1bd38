/*
 * Implements ServiceContainer with lazy fields: each getter builds its service on the first call
 * and returns that same object on later calls to this container. Separate containers therefore
 * hold separate copies of every service.
 */
package app.di;

import android.content.Context;

import kiosk.managers.ManagerRegistrar;
import kiosk.managers.ManagerRegistry;
import app.kiosk6.KioskKitConfigurator;
import app.kiosk6.KioskKitManager;
import kiosk.KioskKitManagerImpl;
import app.issue2.IssueTitleLoader;
import app.issue2.TitleLoader;
import app.kiosk7.Scheduler;
import app.kiosk7.SchedulerImpl;
import kiosk.managers2.KioskManager;
import kiosk.managers2.KioskManagerRegistry;

public class ServiceContainerImpl implements ServiceContainer {
    private Context context;
    private KioskManagerRegistry storage;
    private ManagerRegistrar cache;
    private TitleLoader renderer;
    private KioskKitConfigurator downloader;
    /**
     * Fully qualified because app.kiosk6.KioskKitManager is the one imported here; this field
     * holds the kiosk package type, built as KioskKitManagerImpl.
     */
    private kiosk.KioskKitManager parser;
    private Scheduler scheduler;

    public ServiceContainerImpl(Context context) {
        this.context = context;
    }

    @Override
    public KioskManagerRegistry getStorage() {
        if (storage == null) {
            storage = new KioskManager();
        }
        return storage;
    }

    @Override
    public ManagerRegistrar getCache() {
        if (cache == null) {
            cache = new ManagerRegistry();
        }
        return cache;
    }

    @Override
    public TitleLoader getRenderer() {
        if (renderer == null) {
            renderer = new IssueTitleLoader();
        }
        return renderer;
    }

    @Override
    public KioskKitConfigurator getDownloader() {
        if (downloader == null) {
            // This is app.kiosk6.KioskKitManager, the imported class, used as a
            // KioskKitConfigurator; it is a different type from the parser's
            // kiosk.KioskKitManager.
            downloader = new KioskKitManager();
        }
        return downloader;
    }

    @Override
    public kiosk.KioskKitManager getParser() {
        if (parser == null) {
            parser = new KioskKitManagerImpl();
        }
        return parser;
    }

    @Override
    public Scheduler getScheduler() {
        if (scheduler == null) {
            scheduler = new SchedulerImpl();
        }
        return scheduler;
    }
}
