package jp.co.valvilio.magazine;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.image.ImageServiceInterface;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import app.account.ServerApi;
import app.cyneza.CyneZaManager;
import app.image.ImageServiceFactory;
import app.kiosk5.KioskInitializer;
import app.reader2.AppSession;
import app.reader2.KioskApplication;
import base.BaseApplication;
import jp.co.valvilio.magazine.provider.db.RealmDbProvider;
import jp.co.valvilio.magazine.util.SharedPrefUtil;
import ui.attrs.AppConfig;

/**
 * The state that a passed start leaves, for the jobs' tests on the plain Application
 * (robolectric.properties): MagazineApplication's context, database and preferences as its onCreate
 * sets them up, and the splash's session marked up (AppSession, as the kiosk's initialisation leaves
 * it). The start itself stops at the licence check (AppStartTest); nothing here passes it in main code.
 */
public final class PassedStart {

    private PassedStart() {
    }

    public static Application enter() {
        Application app = applicationStarted();
        setStatic(AppSession.class, "initialized", true);
        return app;
    }

    /** What MagazineApplication.onCreate sets up first: Fresco (its base's start), its context, database and preferences. */
    public static Application applicationStarted() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.initImagePipeline(app);
        setStatic(MagazineApplication.class, "appContext", app);
        RealmDbProvider.init(app);
        SharedPrefUtil.initialize(app);
        // Play services reads the manifest's version once per process and keeps it. On a device the package is
        // there whenever that read comes; Robolectric removes it between tests, where a worker that a test left
        // running (Firebase Analytics' start after a login event) would keep "missing" for every later test.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app);
        return app;
    }

    /** The session goes with the test: later tests in this process start before it again. */
    public static void leave() {
        setStatic(AppSession.class, "initialized", false);
    }

    /**
     * The kiosk store as the start joins it once past the certificate: the manager and its task
     * provider (KioskApplication), the services that KioskInitializer registers, and the image
     * service that it registers once the controller is ready (the core URL comes from the
     * certificate's portal config: the stand-in server's, when the server setting is set, or this
     * machine's stands in). kioskLeft() after the test.
     */
    public static KioskKitController kioskStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return kioskStarted(() -> new KioskInitializer(app, null));
    }

    /** As kioskStarted(), the services registered by the given step (the splash's session: its createController). */
    public static KioskKitController kioskStarted(Runnable registersServices) {
        Application app = RuntimeEnvironment.getApplication();
        KioskApplication.create(app);
        ((KioskApplication) CyneZaManager.getInstance()).getTaskProvider().initialize(CyneZaManager.getInstance());
        registersServices.run();
        // the downloads' task info, as CyneZaActivity.configureAppInfo sets it
        CyneZaManager.getInstance().getKioskKitFactory().getDownloadService().setTaskInfoProvider(CyneZaManager.getInstance().getTaskInfoPushFactory());
        ServiceLocator.getInstance().register(ImageServiceInterface.class,
                new ImageServiceFactory(System.getProperty(AppConfig.SERVER_SETTING, "http://localhost") + "/").createImageService());
        KioskKitController kiosk = KioskKitController.getInstance(app);
        // what the controller's initializeAsync sets past the certificate: its server connection
        // (which stays not ready, so nothing is asked of the kiosk platform) and its error factory
        ServerApi server = ServerApi.getInstance(app);
        set(KioskKitController.class, kiosk, "controller", server);
        set(KioskKitController.class, kiosk, "errorFactory", server.getErrorFactory());
        return kiosk;
    }

    /**
     * The start registers a bus logger in the process-wide locator; other tests expect none. The
     * kiosk's server connection goes with the test, as the session does (leave()): later tests in
     * this process start before the certificate again, and their loads find nothing stored.
     */
    public static void kioskLeft() {
        ServiceLocator.getInstance().register(LoggerInterface.class, (LoggerInterface) null);
        set(KioskKitController.class, KioskKitController.getInstance(null), "controller", null);
    }

    /** Runs the kiosk's writes as its syncs do, on a worker thread, so that each is done on return. */
    public static void stored(Runnable writes) throws InterruptedException {
        Thread worker = new Thread(writes);
        worker.start();
        worker.join();
    }

    /** An issue of a title as the kiosk's sync stores it, published now, with one preview page and its cover. */
    public static void storeIssue(KioskKitController kiosk, String id, String titleId, String titleName, String name)
            throws InterruptedException {
        storeIssue(kiosk, id, titleId, titleName, name, false);
    }

    /** As above; when b2b is set, its metadata marks it a B2B issue, the only kind that a B2B member's lists show. */
    public static void storeIssue(KioskKitController kiosk, String id, String titleId, String titleName, String name, boolean b2b)
            throws InterruptedException {
        Issue issue = new Issue();
        if (b2b) {
            issue.setMetadatas(new HashMap<>(Collections.singletonMap("b2b", true)));
        }
        issue.setId(id);
        issue.setName(name);
        issue.setTitleBundleId(titleId);
        issue.setTitleName(titleName);
        issue.setPublicationDate(new Date());
        issue.setPreviewIds(Collections.singletonList("preview-" + id));
        issue.setCoverIds(Collections.singletonList("cover-" + id));
        stored(() -> kiosk.saveIssue(issue, false));
    }

    /**
     * Creates the content provider that the manifest declares for the authority, as the platform
     * does at process start (Robolectric creates none by itself).
     */
    public static ContentProvider startProvider(String authority) throws ClassNotFoundException {
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(authority, 0);
        if (info == null) {
            throw new IllegalStateException("the manifest declares no provider for " + authority);
        }
        return Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info).get();
    }

    private static void setStatic(Class<?> owner, String name, Object value) {
        set(owner, null, name, value);
    }

    private static void set(Class<?> owner, Object target, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
