/*
 * Checks that links reach AppLoadingActivity through the manifest's intent filters and end on the
 * right screen. Each test resolves a link through the package manager and opens AppLoadingActivity
 * with it. It then builds HomeContentActivity from the intent the loading screen started and
 * inspects what home starts next. SchemeHandler's pending URI is the state carried across screens:
 * the settings and news tests require it to be null once home has opened the target.
 */
package jp.co.valvilio.magazine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.model.Issue;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler;

/**
 * The app's own links reach AppLoadingActivity through the manifest's filters; the link is kept
 * while the start goes on to home, which opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private Application app;

    @Before
    public void passTheStartAsAGuest() {
        // The application returned here is kept for resolve's package-manager lookups.
        app = PassedStart.enter();
        // Clearing the user drops whatever user the start left, so every link is opened without a
        // signed-in user.
        LoginManager.getInstance().clearUser();
    }

    @After
    public void leave() {
        PassedStart.kioskLeft();
        PassedStart.leave();
    }

    private Intent resolve(String link) {
        // BROWSABLE is the category a browser adds to a link, so only filters that accept links
        // from outside the app match.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(AppLoadingActivity.class.getName(), target.activityInfo.name);
        // The resolved class is set on the intent so buildActivity gets an explicit component and
        // the link's data is kept.
        return intent.setClassName(app, target.activityInfo.name);
    }

    /** AppLoadingActivity keeps the link and hands on to home, which is returned as set up. */
    private HomeContentActivity openThroughTheStart(Intent link) {
        AppLoadingActivity loading = Robolectric.buildActivity(AppLoadingActivity.class, link).setup().get();
        // getNextStartedActivity removes the intent it returns, so each screen's started intent
        // can be read only once.
        Intent home = shadowOf(loading).getNextStartedActivity();
        assertEquals(HomeContentActivity.class.getName(), home.getComponent().getClassName());
        // Home is built from the very intent the loading screen started, so whatever that intent
        // carries reaches home.
        return Robolectric.buildActivity(HomeContentActivity.class, home).setup().get();
    }

    @Test
    public void settingLinkOpensTheSettingsScreen() {
        HomeContentActivity home = openThroughTheStart(resolve("rmagazine://opensetting/v1"));

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        // A null pending URI shows that home used up the kept link rather than leaving it for a
        // later screen.
        assertNull(SchemeHandler.getPendingUri());
    }

    @Test
    public void newsLinkOnTheWebOpensTheNewsPage() {
        HomeContentActivity home = openThroughTheStart(resolve("https://deeplink.example/scheme/opennews/v1"));

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(InternalBrowserActivity.PageType.NEWS,
                opened.getSerializableExtra(InternalBrowserActivity.KEY_INTENT_PAGE_TYPE));
        assertNull(SchemeHandler.getPendingUri());
    }

    @Test
    public void issueLinkOpensTheIssueDetailScreenOfTheStoredIssue() throws Exception {
        // The issue is stored first so that the id 1002 in the link's query names an issue that
        // already exists.
        PassedStart.storeIssue(PassedStart.kioskStarted(), "1002", "100", "Mode Hebdo", "November");
        HomeContentActivity home = openThroughTheStart(resolve("rmagazine://issuedetail?id=1002"));

        // The detail screen is started later than the others, so the test polls with peek, which
        // does not remove the intent, before taking it with get.
        OnServer.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(IssueDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Id and name are joined with a space, so one assertion checks both: "1002" + " " +
        // "November".
        assertEquals("1002 November", ((Issue) opened.getSerializableExtra("issue")).getId() + " "
                + ((Issue) opened.getSerializableExtra("issue")).getName());
    }
}
