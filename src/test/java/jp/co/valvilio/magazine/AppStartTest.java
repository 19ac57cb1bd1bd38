package jp.co.valvilio.magazine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.valvilio.magazine.activity.AppLoadingActivity;
import jp.co.valvilio.magazine.activity.SplashActivity;
import jp.co.valvilio.magazine.util.SharedPrefUtil;

/**
 * The start as the manifest wires it: MagazineApplication, then the launcher screen, which hands on
 * to the splash screen. The bundled portal certificate is empty, so the kiosk can't initialize and
 * the splash stays, without going on to sign-in or home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagazineApplication.class)
public class AppStartTest {

    /** The tests after this one go on in the same process: the logger the start registered goes. */
    @After
    public void dropTheStartsLogger() {
        ServiceLocator.getInstance().register(LoggerInterface.class, (LoggerInterface) null);
    }

    @Test
    public void launcherHandsOnToSplashWhichWaitsForTheKiosk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MagazineApplication);

        AppLoadingActivity launcher = Robolectric.buildActivity(AppLoadingActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(launcher.isFinishing());
        // It hands on to the splash screen, and so does the app for any screen created before its
        // session is up.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        for (Intent started = next; started != null; started = shadowOf(launcher).getNextStartedActivity()) {
            assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(SharedPrefUtil.BOOLEAN_KEY.IS_NEW_USER.get());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        assertFalse(splash.isFinishing());
        assertFalse(SplashActivity.isInitialized());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
