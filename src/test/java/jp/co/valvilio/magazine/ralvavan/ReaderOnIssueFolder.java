package jp.co.valvilio.magazine.ralvavan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;

import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import app.image.ImageServiceFactory;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.reader2.ReaderLauncher;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.ralvavan.helper.RalvavanViewerHelper;
import view.utils.Pixels;

/**
 * Test helper: an issue folder laid out as a downloaded package (<filesDir>/zave/_issue_source/:
 * DocumentParserTest's documentInfo.xml and a magazine content of three articles of 1, 2 and 1
 * pages, one full-page image and a preview each, page i in colour COLORS[i]), opened as a user
 * opens it: ReaderLauncher.startReader from an activity, then the reader activity that it starts.
 */
public final class ReaderOnIssueFolder {

    public static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    static final int[] ARTICLE_PAGES = {1, 2, 1};

    public final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    public final IssueKiosk issue = new IssueKiosk();
    public final File folder;

    public ReaderOnIssueFolder() throws Exception {
        this("issue1");
    }

    /** The issue of this id, in its own folder (<filesDir>/zave/_<id>_source1/). */
    public ReaderOnIssueFolder(String id) throws Exception {
        // what MagazineApplication.onCreate sets up (the start's state behind the certificate)
        PassedStart.applicationStarted();
        Pixels.initCache(host.getResources().getDisplayMetrics());
        // the image service that KioskInitializer registers once the kiosk controller is ready
        ServiceLocator.getInstance().register(ImageServiceInterface.class,
                new ImageServiceFactory("http://localhost/").createImageService());
        issue.setId(id);
        issue.setName("Spring issue");
        issue.setTitleBundleId("title1");
        issue.setTitleName("A magazine");
        Source source = new Source();
        source.setId("source1");
        source.setIssue(issue);
        issue.setSourcesList(Collections.singletonList(source));
        folder = new File(host.getFilesDir(), "zave/_" + id + "_source1");
        folder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream(
                "/com/ralvavan/dp/reader/parser/issue/documentInfo.xml")) {
            Files.copy(in, new File(folder, "documentInfo.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><infos><layouts>"
                + "<layout id=\"landscape\" width=\"1024\" height=\"768\"/></layouts></infos><articles>");
        int page = 0;
        for (int a = 0; a < ARTICLE_PAGES.length; a++) {
            xml.append("<article id=\"a").append(a).append("\" title=\"Article ").append(a + 1)
                    .append("\"><layouts><layout id=\"landscape\">");
            for (int p = 0; p < ARTICLE_PAGES[a]; p++, page++) {
                writeImage("page" + page + ".png", COLORS[page]);
                writeImage("preview" + page + ".png", COLORS[page]);
                xml.append("<page index=\"").append(p).append("\" id=\"p").append(page)
                        .append("\" width=\"1024\" height=\"768\" preview=\"preview").append(page).append(".png\">")
                        .append("<image id=\"i").append(page).append("\" x=\"0\" y=\"0\" width=\"1024\" height=\"768\" fileName=\"page")
                        .append(page).append(".png\"/></page>");
            }
            xml.append("</layout></layouts></article>");
        }
        xml.append("</articles></document>");
        Files.write(new File(folder, "content.xml").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void writeImage(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Replaces the issue's content with these articles (content.xml's article elements, on the 1024 x 768 layout);
     * each file named in images is written as an image of one colour (magenta).
     */
    public void content(String articles, String... images) throws Exception {
        for (String image : images) {
            writeImage(image, Color.MAGENTA);
        }
        Files.write(new File(folder, "content.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><infos><layouts>"
                + "<layout id=\"landscape\" width=\"1024\" height=\"768\"/></layouts></infos><articles>" + articles
                + "</articles></document>").getBytes(StandardCharsets.UTF_8));
    }

    /** ReaderLauncher.startReader with these extras; the intent that it starts the reader with. */
    public Intent launch(Map<String, Object> extras) throws Exception {
        // what RalvavanViewerHelper keeps of the issue before it opens the reader
        Issue opened = new Issue(issue);
        RalvavanViewerHelper.ReaderInfo.INSTANCE.setIssue(opened);
        RalvavanViewerHelper.ReaderInfo.INSTANCE.setTitle(opened.getTitle());
        ReaderLauncher.startReader(host, issue, "source1", "unique1", folder.getPath(), extras);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the launcher started no activity");
    }

    /** Creates, starts and resumes the reader on the intent, and waits until its document is loaded. */
    public static ActivityController<CustomReaderActivity> open(Intent intent) throws Exception {
        ActivityController<CustomReaderActivity> reader = Robolectric.buildActivity(CustomReaderActivity.class, intent).setup();
        for (int i = 0; i < 200 && reader.get().getReaderView() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (reader.get().getReaderView() == null) {
            throw new AssertionError("the reader loaded no document");
        }
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** The reader's window as drawn. */
    public static Bitmap drawn(Activity reader) {
        return drawn(reader.getWindow());
    }

    /** A window as drawn (an activity's, or a dialog's over it). */
    public static Bitmap drawn(Window of) {
        View window = of.getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        return drawn;
    }

    /** The centre colour of the image that the reader's current page shows (0 when it shows none). */
    public static int shownPageColor(CustomReaderActivity reader) {
        shadowOf(Looper.getMainLooper()).idle();
        LayoutContainer container = reader.getReaderView().getCurrentLayoutContainer();
        ImageView image = container == null ? null : findImage(container);
        if (image == null || !(image.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = findImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap on the middle of the view's place in the reader's window, and the reader settled after it. */
    public static void tap(Activity reader, View view) {
        OnServer.touch(reader, view);
        settle(reader);
    }

    /** A finger's tap on the middle of the view's place in its window (the reader's, or a popup's over it), held 100 ms, and the reader settled after it. */
    public static void press(Activity reader, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle(reader);
    }

    /** The view of the toolbar's item of this id, as the toolbar shows it (null when it shows none). */
    public static View toolbarItem(View view, int id) {
        return OnServer.firstShown(view, v -> v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == id);
    }

    /** Lets the reader run for two seconds, drawing a frame every 50 ms (so its page scrolls animate). */
    public static void settle(Activity reader) {
        View decor = reader.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the reader run as settle does, a frame at a time with 10 ms of real time between frames, until the checks
     * pass, and runs them a last time after 10 s of real time: the reader decodes its images and runs its tasks on
     * threads of its own, in real time, while the looper's clock moves only when the test idles it.
     */
    public static void settle(Activity reader, Runnable checks) {
        View decor = reader.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                checks.run();
                return;
            } catch (AssertionError | RuntimeException notYet) {
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                decor.draw(canvas);
            }
        }
        checks.run();
    }
}
