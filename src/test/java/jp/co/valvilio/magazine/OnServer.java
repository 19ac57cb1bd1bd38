package jp.co.valvilio.magazine;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.squareup.picasso.PicassoProvider;

import io.BackgroundTasks;
import login.SignedInMember;
import jp.co.valvilio.magazine.provider.api.RaeApi;
import jp.co.valvilio.magazine.util.SettingManager;
import jp.co.valvilio.magazine.util.ZaveStorageManager;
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
     * its context, database, preferences, background tasks and token source, the manifest's image
     * loader provider (Robolectric creates no providers itself) and the issue storage (the download
     * path and the zave directory that My Page's downloaded tab reads).
     */
    public static void started() throws ReflectiveOperationException {
        Application app = PassedStart.applicationStarted();
        BackgroundTasks.start();
        RaeApi.INSTANCE.initialize(app);
        Robolectric.setupContentProvider(PicassoProvider.class);
        RalvavanConfig.INSTANCE.initialize(app);
        ZaveStorageManager.INSTANCE.initialize(app);
        SettingManager.initZaveStorage();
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
        return wholeOnWindow(view) ? texts(view) : new ArrayList<>();
    }

    /** Whether the view shows whole on its laid-out window (not 0 px, not pushed off or cut by its parents). */
    public static boolean wholeOnWindow(View view) {
        Rect shown = new Rect();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /** A finger's tap at the view's centre, dispatched to its window (an activity or a dialog), and what the tap posts. */
    public static void touch(Window.Callback window, View view) {
        tapOnly(window, view);
        ShadowLooper.idleMainLooper();
    }

    /** The tap alone, without running what it posts (the two taps of a double tap stay apart on the clock). */
    public static void tapOnly(Window.Callback window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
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

    /** The first shown view under the view (the view itself first) that the test picks, or null. */
    public static View firstShown(View view, Predicate<View> which) {
        List<View> found = shownViews(view, which);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views under the view that the test picks. */
    public static List<View> shownViews(View view, Predicate<View> which) {
        List<View> out = new ArrayList<>();
        if (view.isShown() && which.test(view)) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(shownViews(((ViewGroup) view).getChildAt(i), which));
        }
        return out;
    }

    /**
     * The home's rows of mvvm_it_base_parent (its root is scroll_view) on the laid-out window: each shown title
     * shows its name, with its shown "See all" beside it, neither covering the other; each shown lower "See all"
     * (display_all) has its tap. Gives the count of rows with a "See all".
     */
    public static int homeRowsWithSeeAllBeside(View home) {
        assertTrue(shownViews(home, v -> v.getId() == R.id.display_all && !v.hasOnClickListeners()).isEmpty());
        int beside = 0;
        for (View row : shownViews(home, v -> v.getId() == R.id.new_back_number_title
                && ((View) v.getParent()).getId() == R.id.scroll_view)) {
            Rect title = place(row.findViewById(R.id.new_home_category_name));
            View seeAll = row.findViewById(R.id.new_home_show_all_text);
            assertTrue(title.toString(), title.width() > 0 && title.height() > 0);
            if (seeAll.isShown()) {
                Rect button = place(seeAll);
                assertTrue(title + " " + button, button.width() > 0 && button.height() > 0 && !Rect.intersects(title, button));
                beside++;
            }
        }
        return beside;
    }

    /** Adds the centre colour of each loaded image that the covers' and slides' views show. */
    public static Set<Integer> shownImageColours(View view, Set<Integer> colours) {
        if (view.getId() == R.id.cover_image && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            colours.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownImageColours(((ViewGroup) view).getChildAt(i), colours);
            }
        }
        return colours;
    }

    /** The view's place on its window. */
    public static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
