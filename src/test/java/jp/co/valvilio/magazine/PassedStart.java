package jp.co.valvilio.magazine;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.reader2.AppSession;
import jp.co.valvilio.magazine.provider.db.RealmDbProvider;
import jp.co.valvilio.magazine.util.SharedPrefUtil;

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

    /** What MagazineApplication.onCreate sets up first: its context, database and preferences. */
    public static Application applicationStarted() {
        Application app = RuntimeEnvironment.getApplication();
        setStatic(MagazineApplication.class, "appContext", app);
        RealmDbProvider.init(app);
        SharedPrefUtil.initialize(app);
        return app;
    }

    /** The session goes with the test: later tests in this process start before it again. */
    public static void leave() {
        setStatic(AppSession.class, "initialized", false);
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
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
