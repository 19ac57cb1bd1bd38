/*
 * Opens the app the way a launcher would: the test finds the package's MAIN/LAUNCHER activity and
 * starts it under Robolectric with native graphics. It then follows the activities each screen
 * hands on to. On the last screen, print walks the visible view tree depth-first and writes one
 * line per view, using idName to turn view ids into resource names. The decor view is then drawn
 * into a bitmap and saved as a PNG.
 */
package jp.co.valvilio.magazine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start"): opens the app as a user does, with the Application class and
 * the launcher activity that the manifest names, follows the activities the start hands on to, then
 * prints what the last screen shows and writes it to target/start/screen.png. Its name keeps it out
 * of the default test run: `mvn -B -o test -Dtest=StartScreen`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagazineApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void openTheApp() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Restricting the query to the app's own package keeps launchers of other installed
        // packages out of the result.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        assertFalse("the manifest names no MAIN/LAUNCHER activity", launchers.isEmpty());
        // The first match is taken, and the intent is made explicit so Class.forName and
        // buildActivity can read its component.
        intent.setClassName(app, launchers.get(0).activityInfo.name);

        Activity activity = null;
        // the launcher may finish and hand on to the next screen; follow a few hops
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            System.out.println("Starting " + intent.getComponent().getClassName());
            // asSubclass throws ClassCastException if the named class is not an Activity, so a
            // wrong component fails here, not later.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling the main looper runs work the screen posted, such as a delayed startActivity,
            // before the next started intent is read.
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The chain goes on only while the current screen is finishing and named an explicit
            // next one. A screen that starts another but stays open ends the chain at itself, and
            // five hops is the hard stop.
            intent = activity.isFinishing() && next != null && next.getComponent() != null ? next : null;
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getName() + ":");
        print(decor, "  ");
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out decor view still
        // yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root.
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped with its whole subtree, so only what could
        // be seen is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with no id prints no "#" part; a TextView with an id prints as, for example,
        // TextView #title "Hello", indented two spaces per level.
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // Ids that no resource defines, such as generated ones, make getResourceEntryName
            // throw, and the decimal id is printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toString(view.getId());
        }
    }
}
