package jp.co.valvilio.magazine;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.squareup.picasso.PicassoProvider;

import io.BackgroundTasks;
import login.SignedInMember;
import jp.co.valvilio.magazine.provider.api.RaeApi;
import server.ApiServer;
import ui.attrs.AppConfig;

/**
 * Base of the tests whose screens read the app's APIs: the stand-in server (stubs/server) runs on a
 * free port of 127.0.0.1, and the server setting points the app's hosts at it.
 */
public abstract class OnServer {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        started();
        server = ApiServer.launch();
        System.setProperty(AppConfig.SERVER_SETTING, server.url());
    }

    @After
    public void stopServer() {
        SignedInMember.signOut();
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
    }

    /**
     * The state that MagazineApplication's start leaves (the tests run on a plain Application):
     * its context, database, preferences, background tasks and token source, and the
     * manifest's image loader provider (Robolectric creates no providers itself).
     */
    public static void started() throws ReflectiveOperationException {
        Application app = PassedStart.applicationStarted();
        BackgroundTasks.start();
        RaeApi.INSTANCE.initialize(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper (where the answers arrive) until the condition holds, ten seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The texts under the view when it shows whole on its laid-out window (not 0 px, not pushed off or
     * cut by its parents), else none.
     */
    public static List<String> wordsOnWindow(View view) {
        Rect shown = new Rect();
        boolean whole = view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
        return whole ? texts(view) : new ArrayList<>();
    }

    /** A finger's tap at the view's centre, dispatched to the activity, and what the tap posts. */
    public static void touch(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
