/*
 * Robolectric tests that sign a user in, launch MainActivity against the server that OnServer
 * provides, and drive its footer, home tabs, search box and My Page tabs by touches, then assert
 * what ends up laid out and shown. open, openMyPageTab and selectTab bring a test to its screen;
 * storeIssue, downloaded, saved keywords and the local zip server from slowContent put the data in
 * place first. Download tests chain slowContent, storeWithItsContent and download2001, then read
 * progress off CircularProgressBar views through isMovedCellRing. Sign-in ends after each test,
 * and tests that start the kiosk leave it in a finally block, since issue folders and keywords can
 * remain in the process after a test.
 */
package jp.co.valvilio.magazine.activity;

import static jp.co.valvilio.magazine.SignedInState.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.tasks.TasksManagerService;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.search3.SearchHistoryRepository;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.SignedInState;
import jp.co.valvilio.magazine.fragment.dialog.MsDialogFragment;
import jp.co.valvilio.magazine.fragment.newhome.NewHomePageAdapter;
import jp.co.valvilio.magazine.model.User;
import jp.co.valvilio.magazine.provider.SearchKeywordType;
import jp.co.valvilio.magazine.provider.ralvavan.IssueProvider;
import jp.co.valvilio.magazine.ralvavan.ReaderOnIssueFolder;
import jp.co.valvilio.magazine.util.CircularProgressBar;
import jp.co.valvilio.magazine.util.SiteCatalystHelper;
import jp.co.valvilio.magazine.util.ZaveStorageManager;
import jp.co.valvilio.magazine.util.download.DownloadManager;
import jp.co.valvilio.magazine.view.CustomProgressDialog;
import session.UserSessionHolder;

/** MainActivity's footer tabs as a signed-in user opens them (the app's hosts on the stand-in server): home (a member's, a B2B member's), search, and My Page's bookmark, downloaded and My Search tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends OnServer {

    /**
     * Runs after each test, so the next test's begin or beginAsMember does not find this test's
     * signed-in user.
     */
    @After
    public void signOut() throws Exception {
        SignedInState.end();
    }

    /**
     * Signs in as a member through beginAsMember or as a non-member through begin(false), launches
     * MainActivity and settles pending work, so callers get a home that has finished its first
     * load.
     */
    private static MainActivity open(boolean member) throws Exception {
        if (member) {
            SignedInState.beginAsMember();
        } else {
            SignedInState.begin(false);
        }
        MainActivity activity = SignedInState.launch(MainActivity.class);
        settle();
        return activity;
    }

    /** A member's My Page, on the tab of this title. */
    private static MainActivity openMyPageTab(int titleRes) throws Exception {
        MainActivity activity = open(true);
        // The footer's My Page button swaps its fragment into the main content; settle lets that
        // commit and the tab strip build before selectTab searches the tabs.
        activity.findViewById(R.id.footer_my_page).performClick();
        settle();
        selectTab(activity, titleRes);
        return activity;
    }

    /**
     * Matches tabs by title text against the resource string, not by index, and selects the first
     * match. If no tab carries that title it throws an AssertionError naming it, so a renamed or
     * missing tab fails here rather than in a later lookup.
     */
    private static void selectTab(MainActivity activity, int titleRes) throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(titleRes).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
                settle();
                ReaderOnIssueFolder.settle(activity); // draws frames: the pager scrolls to the tab's page as it draws
                return;
            }
        }
        throw new AssertionError("no tab " + activity.getString(titleRes));
    }

    /**
     * A non-member's home shows the favourite-titles and recommendation pages in their empty
     * states; both messages are looked up among all texts under the main content.
     */
    @Test
    public void homeTabShowsItsPagesWithTheirEmptyStates() throws Exception {
        MainActivity activity = open(false);

        List<String> shown = texts(activity.findViewById(R.id.main_content));
        assertTrue(shown.contains(activity.getString(R.string.no_favorite_title_title)));
        assertTrue(shown.contains(activity.getString(R.string.no_user_recommendation_message)));
    }

    /**
     * Tab 0 of a member's home is Recommended; touching it must leave it selected and must not add
     * the subscription dialog fragment.
     */
    @Test
    public void aMemberStaysOnTheHomeTabThatTheyTap() throws Exception {
        MainActivity activity = open(true);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        TabLayout.Tab recommended = tabs.getTabAt(0);
        assertEquals(activity.getString(R.string.new_home_recommendation), String.valueOf(recommended.getText()));

        touch(activity, recommended.view);
        settle();
        assertTrue(recommended.isSelected());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GoToSubscriptionDialogFragment"));
    }

    /**
     * Each page index of the home pager, from 0 to getCount() minus 1, must report HOME to the
     * analytics helper.
     */
    @Test
    public void eachHomeTabReportsTheHomePage() throws Exception {
        MainActivity activity = open(true);
        NewHomePageAdapter tabs = (NewHomePageAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();

        for (int i = 0; i < tabs.getCount(); i++) {
            assertEquals(SiteCatalystHelper.PAGE.HOME, tabs.getSiteCatalystPage(i));
        }
    }

    @Test
    @Config(qualifiers = "h2000dp") // a tall screen, so the list lays out every row
    public void memberHomeTabLaysOutItsCategoryRowsWithShowAll() throws Exception {
        MainActivity activity = open(true);
        selectTab(activity, R.string.new_home);

        View content = activity.findViewById(R.id.main_content);
        // The rows arrive only after the server's categories load, so the test waits for one
        // category name before reading the texts again.
        await(() -> texts(content).contains("料理"));
        List<String> shown = texts(content);
        // the first row's "show all" and one on each category row of the server's categories
        assertTrue(shown.toString(), shown.contains("ファッション")
                && Collections.frequency(shown, activity.getString(R.string.new_home_show_all)) > 1);
        // More than one row must have its See all beside its title, and with no download running
        // the home must show no ring and no empty image outside an empty state.
        assertTrue(homeRowsWithSeeAllBeside(content) > 1);
        assertNoRingOrLooseEmptyImage(content);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void b2bHomeLaysOutItsPlanningSlotRowsWithTheirTitles() throws Exception {
        // begin(true) gives the home the planning-slot layout checked here; nothing settles after
        // the launch, so the await below polls until the slot text appears.
        SignedInState.begin(true);
        MainActivity activity = SignedInState.launch(MainActivity.class);

        View content = activity.findViewById(R.id.main_content);
        await(() -> texts(content).contains("ビジネス"));
        // the server's planning slots: "新着" under the latest issues, the categories' below
        assertTrue(texts(content).toString(), texts(content).contains("新着"));
        // the slot rows' titles with "See all" beside them, and no download ring or empty image over them
        assertTrue(homeRowsWithSeeAllBeside(content) > 0);
        assertNoRingOrLooseEmptyImage(content);
        // the page ranking row: its title shows beside its "See all", above its list
        View ranking = firstShown(content, v -> v.getId() == R.id.new_back_number_title
                && texts(v).contains(activity.getString(R.string.new_home_page_ranking_article)));
        // Title, See all and list are placed as rectangles: the title must have size, must not
        // overlap See all, and the list must start at or below the lower of their bottoms, so
        // bottoms of 40 and 44 need list.top of 44 or more.
        Rect title = place(ranking.findViewById(R.id.new_home_category_name));
        Rect seeAll = place(ranking.findViewById(R.id.new_home_show_all_text));
        Rect list = place(((View) ranking.getParent()).findViewById(R.id.new_back_number_view));
        assertTrue(title + " " + seeAll + " " + list, title.width() > 0 && title.height() > 0 && seeAll.width() > 0
                && !Rect.intersects(title, seeAll) && list.top >= Math.max(title.bottom, seeAll.bottom));
    }

    /** The first home grid cell's download button (download_icon) shown on the home, once the cell is loaded. */
    private static View homeGridCellButton(View home) throws InterruptedException {
        // The predicate does not keep the view it found, so once a download_icon shows, the tree
        // is searched again to return it.
        await(() -> firstShown(home, v -> v.getId() == R.id.download_icon) != null);
        return firstShown(home, v -> v.getId() == R.id.download_icon);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void b2bHomeGridCellStartsTheDownloadFromItsButtonAndOpensTheDetailFromItsCover() throws Exception {
        SignedInState.begin(true);
        KioskKitController kiosk = PassedStart.kioskStarted();
        try {
            // Issue 2001 is stored in the kiosk before the launch so that the home's grid has a
            // cell for it.
            PassedStart.storeIssue(kiosk, "2001", "200", "Business Weekly", "November", true);
            MainActivity activity = SignedInState.launch(MainActivity.class);
            View button = homeGridCellButton(activity.findViewById(R.id.main_content));

            // The cover is found under the button's parent, so it belongs to the same cell;
            // touching it opens IssueDetailActivity and starts no download.
            touch(activity, ((View) button.getParent()).findViewById(R.id.cover_image));
            assertEquals(IssueDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // the issue is not downloaded: the download starts with the B2B member's entitlement check (which the
            // stand-in server refuses)
            touch(activity, button);
            // The download request goes out in the background, so the test polls the recorded
            // requests until verifyentitlement appears; the server refuses that check, so no
            // activity is started afterwards.
            await(() -> server.requests().toString().contains("verifyentitlement"));
            assertTrue(server.requests().toString(), server.requests().toString().contains("verifyentitlement"));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            PassedStart.kioskLeft();
        }
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aPlanMembersTapOnAHomeGridCellsButtonShowsThePlansDialogFirst() throws Exception {
        SignedInState.beginAsMember();
        // a plan member: LoginManager.onLogin stores the user with the plan's flag
        User member = UserSessionHolder.getInstance().getUser();
        // Marking the user as logged in to the plan and saving them, with the server set to answer
        // with the Garden Lite plan, makes this member a plan member for the tap below.
        member.setMsLoggedIn(true);
        UserSessionHolder.getInstance().saveUser(member);
        server.memberPlan("Garden Lite");
        KioskKitController kiosk = PassedStart.kioskStarted();
        try {
            PassedStart.storeIssue(kiosk, "1002", "100", "Mode Hebdo", "November");
            MainActivity activity = SignedInState.launch(MainActivity.class);
            settle();
            selectTab(activity, R.string.new_home);

            // For a plan member the button's tap brings up MsDialogFragment's dialog; the test
            // waits for it to show, checks that it holds text, and checks that no entitlement
            // request was sent.
            touch(activity, homeGridCellButton(activity.findViewById(R.id.main_content)));
            await(() -> planDialog(activity) != null);
            Dialog plan = planDialog(activity);
            assertNotNull(plan);
            assertFalse(texts(plan.getWindow().getDecorView()).isEmpty());
            assertFalse(server.requests().toString(), server.requests().toString().contains("verifyentitlement"));
        } finally {
            PassedStart.kioskLeft();
        }
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aMembersDownloadMovesItsHomeCellsRingAndATapOnItsButtonCancelsIt() throws Exception {
        // The first request for the zip is slow, which keeps the first download in progress long
        // enough for its ring to be seen.
        HttpServer zips = slowContent();
        SignedInState.beginAsMember();
        KioskKitController kiosk = PassedStart.kioskStarted();
        // Stays null until download2001 builds the service, so the finally block destroys a
        // service only when one was built.
        ServiceController<TasksManagerService> tasks = null;
        try {
            storeWithItsContent(kiosk, zips);
            MainActivity activity = SignedInState.launch(MainActivity.class);
            View home = activity.findViewById(R.id.main_content);
            // Waits for the grid cell's button, so the home has its cells before the download
            // begins; the returned view is not used.
            homeGridCellButton(home);

            tasks = download2001();
            // Settles the activity and checks that a ring under a cover_frame shows progress above
            // 0, which the slow first transfer leaves time for.
            ReaderOnIssueFolder.settle(activity, () -> assertNotNull(firstShown(home, MainTabsTest::isMovedCellRing)));
            // The ring's parent is the cell's cover_frame, which also holds the download_icon;
            // touching that button during the download cancels it, so 2001 must leave the queue.
            touch(activity, ((View) firstShown(home, MainTabsTest::isMovedCellRing).getParent()).findViewById(R.id.download_icon));
            ReaderOnIssueFolder.settle(activity, () -> assertFalse(DownloadManager.getInstance().isIssueQueued("2001")));
            assertNoRingOrLooseEmptyImage(home);
        } finally {
            // Stops the zip server with no delay, destroys the task service if one was built and
            // leaves the kiosk, whether or not the assertions passed.
            zips.stop(0);
            if (tasks != null) {
                tasks.destroy();
            }
            PassedStart.kioskLeft();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone's window
    public void theRecommendedGridOfTheLinkShowsADownloadsProgressInItsCellAndBannerAndItsCancelAndEndOnTheCell() throws Exception {
        HttpServer zips = slowContent();
        SignedInState.beginAsMember();
        KioskKitController kiosk = PassedStart.kioskStarted();
        ServiceController<TasksManagerService> tasks = null;
        try {
            // the server's recommendations: the catalogue's issues, as the kiosk's sync stores them
            for (String[] other : new String[][] {{"1001", "100"}, {"1002", "100"}, {"2101", "210"}, {"3001", "300"}, {"3002", "300"}}) {
                PassedStart.storeIssue(kiosk, other[0], other[1], "Title " + other[1], "October");
            }
            storeWithItsContent(kiosk, zips);
            // the start keeps the link (AppLoadingActivity) for the home, which opens its Recommended tab
            Robolectric.buildActivity(AppLoadingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("rmagazine://openrecommend/v1"))).setup();
            MainActivity activity = SignedInState.launch(MainActivity.class);
            View home = activity.findViewById(R.id.main_content);
            homeGridCellButton(home);
            TabLayout tabs = activity.findViewById(R.id.tablayout);
            assertEquals(activity.getString(R.string.new_home_recommendation), String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));

            tasks = download2001();
            // On the phone's window the moving ring must lie wholly on the window, not cut off at
            // its edge.
            ReaderOnIssueFolder.settle(activity, () -> assertNotNull(firstShown(home, v -> isMovedCellRing(v) && wholeOnWindow(v))));
            // A second ring, whose third parent up is root_framelayout, is the download banner's;
            // it shows progress for the same download.
            assertNotNull(firstShown(home, v -> v instanceof CircularProgressBar && wholeOnWindow(v)
                    && ((View) v.getParent().getParent().getParent()).getId() == R.id.root_framelayout));
            // The cell's button is found under the ring's cover_frame parent, as in the previous
            // test, and touching it cancels the download.
            ImageView button = ((View) firstShown(home, v -> isMovedCellRing(v) && wholeOnWindow(v)).getParent()).findViewById(R.id.download_icon);
            touch(activity, button);
            ReaderOnIssueFolder.settle(activity, () -> assertFalse(DownloadManager.getInstance().isIssueQueued("2001")));
            // After the cancel the button shows the not-downloaded icon again, and no ring shows.
            assertEquals(R.drawable.ic_icon_dl_init, shadowOf(button.getDrawable()).getCreatedFromResId());
            assertNoRingOrLooseEmptyImage(home);
            // downloaded again, to its end: the cell shows the read icon
            tasks.destroy();
            tasks = download2001();
            ReaderOnIssueFolder.settle(activity, () -> assertEquals(R.drawable.ic_icon_dl_read, shadowOf(button.getDrawable()).getCreatedFromResId()));
        } finally {
            zips.stop(0);
            if (tasks != null) {
                tasks.destroy();
            }
            PassedStart.kioskLeft();
        }
    }

    /**
     * The issue's content (a zip of one file) on a slow connection: half at once, then a little at a time; asked again,
     * it comes at once.
     */
    private static HttpServer slowContent() throws Exception {
        // Builds the zip in memory: one 100,000-byte entry of zeros named documentInfo.xml.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream entries = new ZipOutputStream(zip)) {
            // Storing without compression keeps the zip just over 100,000 bytes, so there is
            // enough to send slowly; compressed, the zeros would shrink to a small fraction of
            // that.
            entries.setLevel(Deflater.NO_COMPRESSION);
            entries.putNextEntry(new ZipEntry("documentInfo.xml"));
            entries.write(new byte[100_000]);
        }
        // Counts requests, so only the first one is slowed.
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, which storeWithItsContent reads back to build
        // the content URL.
        HttpServer zips = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves each request on its own thread, so a slow first response does not
        // hold back a later one.
        zips.setExecutor(Executors.newCachedThreadPool());
        zips.createContext("/2001.zip", exchange -> {
            // The first request pauses 20 ms per chunk, any later one 0. After 50,000 bytes at
            // once, the rest goes in 100-byte chunks: for a zip of about 100,200 bytes that is
            // about 502 chunks, roughly 10 seconds.
            int pause = asked.getAndIncrement() == 0 ? 20 : 0;
            // Declaring the full length gives a fixed-length response rather than a chunked one,
            // so the client knows the total number of bytes from the start.
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip.toByteArray(), 0, 50_000);
                for (int at = 50_000; at < zip.size(); at += 100) {
                    out.write(zip.toByteArray(), at, Math.min(100, zip.size() - at));
                    out.flush();
                    Thread.sleep(pause);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        zips.start();
        return zips;
    }

    /** The most read issue (first in the home's rows) and its content on the server, as the kiosk's sync stores them. */
    private static void storeWithItsContent(KioskKitController kiosk, HttpServer zips) throws Exception {
        // Stores the issue record, then gives it a CONTENT source whose url points at the local
        // zip server's port.
        PassedStart.storeIssue(kiosk, "2001", "200", "Business Weekly", "November");
        Issue issue = new Issue();
        issue.setId("2001");
        Map<String, Object> content = Map.of("id", "src", "version", 1, "format", "AVEMAG", "type", "CONTENT",
                "url", "http://127.0.0.1:" + zips.getAddress().getPort() + "/2001.zip");
        Source source = new Source(issue, new SourceInfo(SourceInfo.Origin.SOURCES, new HashMap<>(content), null, "2001"));
        // saveSource is private to KioskKitController, so it is called by reflection to store the
        // source as the kiosk's sync would.
        Method saveSource = KioskKitController.class.getDeclaredMethod("saveSource", Source.class);
        saveSource.setAccessible(true);
        saveSource.invoke(kiosk, source);
        // Marks Robolectric's external storage as mounted before any download is queued.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The member's download as DownloadUtil queues it once the entitlement check has passed (the stand-in refuses
     * every check); the system starts the task service that it asks for, which is returned.
     */
    private static ServiceController<TasksManagerService> download2001() {
        // Looks up 2001's kiosk issue and queues it as READ_LATER from the callback, without going
        // through the entitlement check.
        IssueProvider.getInstance().getIssueKiosk("2001", (issueKiosk, status, e) ->
                DownloadManager.getInstance().addDownload(DownloadManager.DownloadType.READ_LATER, issueKiosk, null, null));
        // create() runs only the service's onCreate; the caller owns the returned controller and
        // destroys it.
        return Robolectric.buildService(TasksManagerService.class).create();
    }

    /** A grid cell's download ring (in its cover_frame; the download banner has rings of its own) that shows progress. */
    private static boolean isMovedCellRing(View view) {
        // Progress above 0 leaves out rings that have not moved, and the cover_frame parent leaves
        // out the banner's rings.
        return view instanceof CircularProgressBar && ((CircularProgressBar) view).getProgress() > 0
                && ((View) view.getParent()).getId() == R.id.cover_frame;
    }

    /** The plan's dialog (MsDialogFragment) that shows on the screen, or null. */
    private static Dialog planDialog(MainActivity activity) {
        // Scans the activity's fragments and returns the dialog of the first MsDialogFragment
        // whose dialog exists and is showing.
        for (Fragment shown : activity.getSupportFragmentManager().getFragments()) {
            if (shown instanceof MsDialogFragment && ((MsDialogFragment) shown).getDialog() != null
                    && ((MsDialogFragment) shown).getDialog().isShowing()) {
                return ((MsDialogFragment) shown).getDialog();
            }
        }
        return null;
    }

    /** No download ring shows (none is downloading), nor an empty image outside its shown empty state. */
    private static void assertNoRingOrLooseEmptyImage(View home) {
        // && binds tighter than ||, so a shown view fails the check if it is any
        // CircularProgressBar, or an empty_image whose parent is not empty_state_view.
        assertTrue(shownViews(home, v -> v instanceof CircularProgressBar
                || v.getId() == R.id.empty_image && ((View) v.getParent()).getId() != R.id.empty_state_view).isEmpty());
    }

    /**
     * The Search tab's box with its clear control, above the results, and none of the page tab's controls. (Its searches ask the kiosk
     * store, which stays not ready behind the empty certificate: none answers here, so no result or empty message shows.)
     */
    @Test
    public void searchTabsBoxClearsWithItsControlAndSearchesOnTheKeyboardsEnter() throws Exception {
        MainActivity activity = open(false);
        touch(activity, activity.findViewById(R.id.footer_search));
        settle();
        EditText box = activity.findViewById(R.id.keyword_search_edittext);
        // The box's bottom must not be below the results' top: a box at y 100 and 48 high needs
        // the results at y 148 or further down.
        int[] boxAt = new int[2];
        int[] resultsAt = new int[2];
        box.getLocationInWindow(boxAt);
        activity.findViewById(R.id.title_search_result_recycler).getLocationInWindow(resultsAt);
        assertTrue(boxAt[1] + box.getHeight() <= resultsAt[1]);
        // the Issues / Articles tabs, Save keyword and the article areas are ShKeywordSearchFragment's; this tab wires none of them
        for (int id : new int[] {R.id.search_by_issue, R.id.search_by_article, R.id.ms_save_keyword, R.id.article_tab_main_area, R.id.article_tab_main_area_for_b2b}) {
            // None of these page-tab controls may be shown on this tab.
            assertFalse(activity.findViewById(id).isShown());
        }

        // typed on the keyboard; the clear control shows whole and clears the box
        touch(activity, box);
        // Text goes in through an InputConnection, as a keyboard sends it, rather than by setText;
        // the EditorInfo receives the box's IME options for the check below.
        EditorInfo keyboard = new EditorInfo();
        InputConnection typing = box.onCreateInputConnection(keyboard);
        typing.commitText("zzz", 1);
        assertEquals(List.of("zzz"), wordsOnWindow(box));
        ImageView clear = activity.findViewById(R.id.cancel_image);
        Rect shown = new Rect();
        // The clear icon's visible rectangle must match its full width and height, with a height
        // above 0, so it is shown whole and not cut off.
        assertTrue(clear.getDrawable() != null && clear.getGlobalVisibleRect(shown)
                && shown.width() == clear.getWidth() && shown.height() == clear.getHeight() && shown.height() > 0);
        touch(activity, clear);
        assertEquals("", box.getText().toString());

        // typed again, the keyboard's Enter is the box's search key, not a new line: it starts the search
        touch(activity, box);
        typing.commitText("zzz", 1);
        // Masking the action bits and the no-Enter-action flag must leave exactly
        // IME_ACTION_SEARCH, so the keyboard's action is search and Enter is not turned into a new
        // line.
        assertEquals(EditorInfo.IME_ACTION_SEARCH, keyboard.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
        // Enter is sent as a down event and then an up event through the activity, as a key press
        // arrives.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_ENTER));
        }
        // The search keeps the typed text and puts up the progress dialog; no result arrives, so
        // nothing further is checked.
        assertEquals("zzz", box.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A previewing user's drawer dims three items' icons (ViewDisplayHelper); the footer's Home icon, off Home, stays whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a drawable's alpha as its paint holds it (the legacy paint reads 0)
    public void aPreviewingUsersFooterHomeIconShowsWholeOffHomeWhileTheDrawerDimsItsItems() throws Exception {
        MainActivity activity = open(false);
        // Ranking is opened first so the Home icon is checked while Home is not the current tab;
        // 255 is a drawable's full alpha.
        touch(activity, activity.findViewById(R.id.footer_ranking));
        settle();
        assertEquals(255, ((TextView) activity.findViewById(R.id.footer_home)).getCompoundDrawables()[1].getAlpha());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.main_navigation)).getMenu();
        for (int id : new int[] {R.id.menu_guide, R.id.menu_favorite_category, R.id.menu_setting}) {
            // The guide, favourite-category and setting items are dimmed to alpha 30, while the
            // FAQ item keeps 255.
            assertEquals(30, drawer.findItem(id).getIcon().getAlpha());
        }
        assertEquals(255, drawer.findItem(R.id.menu_faq).getIcon().getAlpha());
    }

    /** On a phone's window each footer button shows its icon and its whole word, on each tab that it opens. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, not one pixel a character
    public void footerButtonsShowTheirIconsAndWholeWordsAndOpenTheirTabs() throws Exception {
        MainActivity activity = open(true);
        // footer and tabs are parallel arrays: the button at index i must put the fragment whose
        // class is named at index i into the main content.
        int[] footer = {R.id.footer_ranking, R.id.footer_my_page, R.id.footer_list_magazine, R.id.footer_search, R.id.footer_home};
        String[] tabs = {"RankingFragment", "MyPageFragment", "ListMagazineFragment", "KeywordSearchFragment", "NewHomeTabFragment"};
        for (int i = 0; i < footer.length; i++) {
            touch(activity, activity.findViewById(footer[i]));
            settle();
            assertEquals(tabs[i], activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass().getSimpleName());
            for (int id : footer) {
                // After each tap all five buttons are checked. A button 72 px wide with 4 px of
                // compound padding each side leaves 64 px, which the word must fit on one line
                // with no ellipsis; the top compound padding includes the icon, so the height left
                // under it bounds the word's height.
                TextView button = activity.findViewById(id);
                android.text.Layout word = button.getLayout();
                // the icon above, and the word on one line within the button's width and the height left under the icon
                assertTrue(button.getText() + ": " + word.getLineCount() + " lines, " + word.getLineWidth(0) + " x " + word.getHeight()
                        + " in " + button.getWidth() + " x " + button.getHeight(), wholeOnWindow(button) && button.getCompoundDrawables()[1] != null
                        && word.getLineCount() == 1 && word.getEllipsisCount(0) == 0
                        && word.getLineWidth(0) <= button.getWidth() - button.getCompoundPaddingLeft() - button.getCompoundPaddingRight()
                        && word.getHeight() <= button.getHeight() - button.getCompoundPaddingTop() - button.getCompoundPaddingBottom());
            }
        }
    }

    @Test
    public void bookmarkTabShowsItsEmptyImage() throws Exception {
        // Other pages may also have an empty_large_text, so the page is chosen by its title
        // matching no_bookmark_title; if several match, the last one found wins.
        MainActivity activity = openMyPageTab(R.string.favorite_page);

        ImageView emptyImage = null;
        for (View page : pages(activity)) {
            if (page.findViewById(R.id.empty_large_text) != null
                    && activity.getString(R.string.no_bookmark_title).equals(((TextView) page.findViewById(R.id.empty_large_text)).getText().toString())) {
                emptyImage = page.findViewById(R.id.empty_image);
            }
        }
        assertNotNull(emptyImage);
        // The bookmark page's empty image must be created from that drawable resource.
        assertEquals(2131231364, shadowOf(emptyImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void downloadedTabListsTheDownloadedIssueWithoutTheEmptyState() throws Exception {
        SignedInState.beginAsMember();
        KioskKitController kiosk = PassedStart.kioskStarted();
        PassedStart.storeIssue(kiosk, "1002", "100", "Mode Hebdo", "November");
        // The folder's name carries the stored issue's id 1002, and the tab is expected to list
        // that issue as downloaded; the finally block deletes the folder.
        File folder = downloaded("_1002_source1");
        try {
            MainActivity activity = openMyPageTab(R.string.downloaded_zave);

            List<String> shown = texts(activity.findViewById(R.id.main_content));
            assertTrue(shown.toString(), shown.contains(activity.getString(R.string.download_completed)));
            assertFalse(shown.contains(activity.getString(R.string.no_zave_file_title)));
            // the row's download area shows its state, and the sort control its order; a touch opens the orders
            assertTrue(wordsOnWindow(activity.findViewById(R.id.download_area)).contains(activity.getString(R.string.download_completed)));
            // The sort control shows the newest-downloaded-first order by default; touching it
            // opens a dialog that lists the other orders, title ascending among them.
            View sort = activity.findViewById(R.id.select_view);
            assertEquals(List.of(activity.getString(R.string.sort_by_downloaded_date_descend)), wordsOnWindow(sort));
            touch(activity, sort);
            settle();
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(activity.getString(R.string.sort_by_title_ascend)));
        } finally {
            FileUtils.deleteDirectory(folder);
            PassedStart.kioskLeft();
        }
    }

    /** The issue's folder as its finished download leaves it: its document and the download's mark. */
    private static File downloaded(String name) throws Exception {
        // Makes the folder inside the app's download directory with a small document file and an
        // empty .downloaded marker, then returns it so the caller can delete it.
        File folder = new File(ZaveStorageManager.INSTANCE.getDirectory(), name);
        folder.mkdirs();
        Files.write(new File(folder, "documentInfo.xml").toPath(), "<document/>".getBytes(StandardCharsets.UTF_8));
        new File(folder, ".downloaded").createNewFile();
        return folder;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aDownloadedRowsDeleteRemovesThatIssueOnly() throws Exception {
        SignedInState.beginAsMember();
        // the issue folders that earlier tests left in the process's storage: this test's two are the only ones
        FileUtils.cleanDirectory(ZaveStorageManager.INSTANCE.getDirectory());
        KioskKitController kiosk = PassedStart.kioskStarted();
        PassedStart.storeIssue(kiosk, "1002", "100", "Mode Hebdo", "November");
        PassedStart.storeIssue(kiosk, "3002", "300", "Kitchen Monthly", "October");
        File mode = downloaded("_1002_source1");
        File kitchen = downloaded("_3002_source1");
        try {
            MainActivity activity = openMyPageTab(R.string.downloaded_zave);
            // The delete-all button's parent is the Downloaded page, so the delete buttons are
            // searched only within it.
            View page = (View) activity.findViewById(R.id.delete_all_zave).getParent();
            // A Supplier reads the shown delete buttons again on each call, since the rows are
            // rebuilt after a delete.
            Supplier<List<View>> deletes = () -> shownViews(page, v -> v.getId() == R.id.delete_button);
            await(() -> deletes.get().size() == 2);
            assertEquals(2, deletes.get().size());
            assertEquals(List.of(activity.getString(R.string.delete)), wordsOnWindow(deletes.get().get(0)));
            touch(activity, deletes.get().get(0));
            // exists() differing between the two folders means exactly one was removed; which one
            // depends on the row order, which the test leaves open.
            await(() -> deletes.get().size() == 1 && mode.exists() != kitchen.exists());
            assertTrue(deletes.get().size() == 1 && mode.exists() != kitchen.exists());
        } finally {
            FileUtils.deleteDirectory(mode);
            FileUtils.deleteDirectory(kitchen);
            PassedStart.kioskLeft();
        }
    }

    /**
     * Returns the pager's child views, which are only the pages it has built so far; selectTab
     * draws frames, so the chosen tab's page is among them.
     */
    private static List<View> pages(MainActivity activity) {
        ViewGroup pager = activity.findViewById(R.id.pager);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        return pages;
    }

    @Test
    public void mySearchTabListsTheSavedKeywordsNewestFirst() throws Exception {
        SignedInState.beginAsMember();
        // dogs is saved after cats, so a newest-first order puts dogs above cats.
        SearchHistoryRepository.INSTANCE.saveKeyword("cats", SearchKeywordType.REGISTERED);
        SearchHistoryRepository.INSTANCE.saveKeyword("dogs", SearchKeywordType.REGISTERED);
        MainActivity activity = openMyPageTab(R.string.my_search);

        View update = activity.findViewById(R.id.ms_update_container);
        assertEquals(View.VISIBLE, update.getVisibility());
        RecyclerView list = (RecyclerView) ((View) update.getParent()).findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list is measured and laid out at 480 by 800 so that it binds rows whose texts can be
        // read; a RecyclerView that has not been laid out has no row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> shown = texts(list);
        // dogs must appear, and must come before cats.
        assertTrue(shown.toString(), shown.indexOf("dogs") >= 0 && shown.indexOf("dogs") < shown.indexOf("cats"));
        assertFalse(texts((View) update.getParent()).contains(activity.getString(R.string.ms_saved_item_not_found)));
    }

    @Test
    public void mySearchTabWithNoSavedKeywordShowsItsEmptyState() throws Exception {
        SignedInState.beginAsMember();
        // Removes the keywords that the other My Search tests save, so the list is empty even if
        // they are still stored from an earlier test.
        SearchHistoryRepository.INSTANCE.removeKeyword("cats", SearchKeywordType.REGISTERED);
        SearchHistoryRepository.INSTANCE.removeKeyword("dogs", SearchKeywordType.REGISTERED);
        MainActivity activity = openMyPageTab(R.string.my_search);

        View update = activity.findViewById(R.id.ms_update_container);
        // With no saved keyword the update section is gone and the empty state is visible.
        assertEquals(View.GONE, update.getVisibility());
        View empty = ((View) update.getParent()).findViewById(R.id.empty_state_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void readingHistoryTabWithNoHistoryShowsItsEmptyStateAndItsDeleteButton() throws Exception {
        MainActivity activity = openMyPageTab(R.string.reading_history);

        View page = null;
        // Takes the last page that holds btnDeleteAll as the reading history page.
        for (View p : pages(activity)) {
            page = p.findViewById(R.id.btnDeleteAll) != null ? p : page;
        }
        assertEquals(List.of(activity.getString(R.string.no_reading_history_title), activity.getString(R.string.no_reading_history_message)),
                wordsOnWindow(page.findViewById(R.id.empty_state_view)));
        assertEquals(List.of(activity.getString(R.string.delete)), wordsOnWindow(page.findViewById(R.id.btnDeleteAll)));
    }

    /** The shown row of the My Search list that holds the keyword, or null. */
    private static View mySearchRow(View view, String keyword) {
        // A row is a direct child of a RecyclerView whose texts include the keyword; the first
        // shown match is returned.
        return firstShown(view, v -> v.getParent() instanceof RecyclerView && texts(v).contains(keyword));
    }

    @Test
    public void mySearchRowsShowTheirKeywordAndTheirOwnControlsWhichTouchesWork() throws Exception {
        SignedInState.beginAsMember();
        SearchHistoryRepository.INSTANCE.saveKeyword("cats", SearchKeywordType.REGISTERED);
        SearchHistoryRepository.INSTANCE.saveKeyword("dogs", SearchKeywordType.REGISTERED);
        MainActivity activity = openMyPageTab(R.string.my_search);
        View pager = activity.findViewById(R.id.pager);

        // the saved keywords: each row is its keyword, which opens its results
        assertEquals(List.of("cats"), wordsOnWindow(mySearchRow(pager, "cats").findViewById(R.id.ms_item_container_save)));
        // The saved row's texts are the keyword alone, with no delete control.
        assertEquals(List.of("cats"), texts(mySearchRow(pager, "cats")));
        // the updates: each row its keyword and its delete button, which deletes it
        touch(activity, activity.findViewById(R.id.ms_go_update));
        settle();
        View dogs = mySearchRow(pager, "dogs");
        assertEquals(List.of("dogs", activity.getString(R.string.delete)), wordsOnWindow(dogs));
        // Deleting dogs on the updates view must remove its row and leave the cats row.
        touch(activity, dogs.findViewById(R.id.ms_delete_button));
        settle();
        assertTrue(mySearchRow(pager, "dogs") == null && mySearchRow(pager, "cats") != null);
        // back on the saved keywords, a touch on a row opens the results of its keyword
        touch(activity, activity.findViewById(R.id.ms_back_home));
        settle();
        // Touching the cats row's container opens its results, whose heading is
        // ms_search_result_title filled with cats.
        touch(activity, mySearchRow(pager, "cats").findViewById(R.id.ms_item_container_save));
        settle();
        assertEquals(List.of(activity.getString(R.string.ms_search_result_title, "cats")),
                wordsOnWindow(activity.findViewById(R.id.ms_keyword_text)));
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough to lay out the results
    public void mySearchResultsOfASecondKeywordShowItsResultsOnly() throws Exception {
        SignedInState.beginAsMember();
        KioskKitController kiosk = PassedStart.kioskStarted();
        PassedStart.storeIssue(kiosk, "1002", "100", "Mode Hebdo", "November");
        PassedStart.storeIssue(kiosk, "3002", "300", "Kitchen Monthly", "October");
        // Two saved keywords whose results are told apart by a text that only one of them should
        // show.
        SearchHistoryRepository.INSTANCE.saveKeyword("coats", SearchKeywordType.REGISTERED);
        SearchHistoryRepository.INSTANCE.saveKeyword("miso", SearchKeywordType.REGISTERED);
        try {
            MainActivity activity = openMyPageTab(R.string.my_search);
            View pager = activity.findViewById(R.id.pager);
            // Opens the coats results and waits for Winter coats to show; back_to_list then
            // returns to the keyword rows.
            touch(activity, mySearchRow(pager, "coats").findViewById(R.id.ms_item_container_save));
            await(() -> texts(pager).toString().contains("Winter coats"));
            assertTrue(texts(pager).toString().contains("Winter coats"));
            touch(activity, activity.findViewById(R.id.back_to_list));
            settle();
            // The miso results must replace the coats results: Miso soup shown and Winter coats
            // gone.
            touch(activity, mySearchRow(pager, "miso").findViewById(R.id.ms_item_container_save));
            await(() -> texts(pager).toString().contains("Miso soup"));
            String shown = texts(pager).toString();
            assertTrue(shown, shown.contains("Miso soup") && !shown.contains("Winter coats"));
        } finally {
            // Leaves the kiosk started above, whatever the assertions did.
            PassedStart.kioskLeft();
        }
    }
}
