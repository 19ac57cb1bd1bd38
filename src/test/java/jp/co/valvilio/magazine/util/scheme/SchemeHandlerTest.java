/*
 * Checks how SchemeHandler.matchUri turns app-scheme, https and market links into a scheme type
 * and its parameters, and that it gives null for links it does not match. It also checks that a
 * pending link is stored and then cleared.
 */
package jp.co.valvilio.magazine.util.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.valvilio.magazine.util.SharedPrefUtil;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler.ParameterType;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler.SchemeMatch;
import jp.co.valvilio.magazine.util.scheme.SchemeHandler.SchemeType;

@RunWith(RobolectricTestRunner.class)
public class SchemeHandlerTest {

    private static SchemeMatch match(String uri) {
        return SchemeHandler.matchUri(Uri.parse(uri));
    }

    @Test
    public void viewerLinkCarriesIssueAndAnchor() {
        // location=/45 yields the anchor 45, so the leading slash is not part of the stored value.
        SchemeMatch viewer = match("rmagazine://issue?id=123&location=/45");
        assertEquals(SchemeType.OPEN_VIEWER, viewer.getType());
        assertEquals("123", viewer.getParameters().get(ParameterType.ISSUE_ID));
        assertEquals("45", viewer.getParameters().get(ParameterType.ANCHOR_LOCATION));

        SchemeMatch web = match("https://deeplink.example/scheme/openviewer/v1/issue?id=9");
        assertEquals(SchemeType.OPEN_VIEWER, web.getType());
        assertEquals("9", web.getParameters().get(ParameterType.ISSUE_ID));
        // A link without a location still carries the anchor key, with an empty string as its
        // value.
        assertEquals("", web.getParameters().get(ParameterType.ANCHOR_LOCATION));
    }

    @Test
    public void screenLinksNeedTheirVersionPath() {
        assertEquals(SchemeType.OPEN_SETTING, match("rmagazine://opensetting/v1").getType());
        // Only the v1 path matches, and v2 gives null rather than some other type.
        assertNull(match("rmagazine://opensetting/v2"));
        // The settings screen has no https form, unlike the viewer link above.
        assertNull(match("https://deeplink.example/scheme/opensetting/v1"));

        SchemeMatch store = match("market://details?id=app");
        assertEquals(SchemeType.OPEN_PLAY_STORE, store.getType());
        // The store link is handed on whole as the URI parameter.
        assertEquals("market://details?id=app", store.getParameters().get(ParameterType.URI));
    }

    @Test
    public void pendingLinkIsKeptUntilCleared() {
        // The pending link is kept through SharedPrefUtil, which has to be initialised first.
        SharedPrefUtil.initialize(RuntimeEnvironment.getApplication());
        Uri link = Uri.parse("rmagazine://issuedetail?id=1&titleId=2");

        SchemeHandler.setPendingUri(link);
        assertEquals(link, SchemeHandler.getPendingUri());

        // Setting null clears the stored link rather than leaving the previous one.
        SchemeHandler.setPendingUri(null);
        assertNull(SchemeHandler.getPendingUri());
    }
}
