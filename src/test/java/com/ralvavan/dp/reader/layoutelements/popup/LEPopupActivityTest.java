/*
 * Drives a popup action end to end. The load helper of DocumentParserTest parses
 * content-elements.xml, and LayoutPagerPage builds the views of its first page. The element
 * "frame" supplies a PopupAction, which AveActionController handles. The intent it starts must
 * name LEPopupActivity for popup type 1 and LEPopupFullScreenActivity for type 2. Each screen is
 * then built from that same intent, and its WebViewElement is expected to have loaded HTML holding
 * the popup's text.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.parser.DocumentParserTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import actions.PopupAction;
import app.layout.webview.WebViewElement;
import view.utils.Pixels;

/** A popup action of a page element opens its popup (in a window or full screen), which shows the popup's text. */
@RunWith(RobolectricTestRunner.class)
public class LEPopupActivityTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards; the load helper
     * copies the issue files into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void popupActionShowsThePopupsText() throws Exception {
        AVEDocument document = DocumentParserTest.load(folder, "content-elements.xml");
        Page page = document.getArticles().get(0).getLayouts().get(0).getPages().get(0);
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // Pixels is initialised before any view of the page is built.
        Pixels.initCache(reader.getResources().getDisplayMetrics());
        LayoutPagerPage pagerPage = new LayoutPagerPage(reader);
        pagerPage.updateModel(page);
        LayoutElement<?> frame = pagerPage.getLayoutContainer().getChildrenCollection().get("frame");
        // Only the element's first action is used. The same action object serves both passes, with
        // only its popup type changed.
        PopupAction action = (PopupAction) frame.getLayoutElementDescription().getAveActions().get(0);
        AveActionController controller = new AveActionController(reader, document);

        Class<?>[] screens = {LEPopupActivity.class, LEPopupFullScreenActivity.class};
        // Popup types 1 and 2 map to indices 0 and 1 of screens, so the loop runs exactly twice.
        for (int popupType = 1; popupType <= 2; popupType++) {
            action.setPopupType(popupType);
            controller.onAction(frame, action);
            // Robolectric records activities started from reader instead of launching them.
            // getNextStartedActivity takes the oldest unread one, so each pass reads the intent
            // from its own onAction call.
            Intent started = shadowOf(reader).getNextStartedActivity();
            assertEquals(screens[popupType - 1].getName(), started.getComponent().getClassName());

            // Building from the recorded intent gives the popup exactly the extras the controller
            // put in it.
            Activity popup = Robolectric.buildActivity((Class<? extends Activity>) screens[popupType - 1], started).setup().get();
            // Idling the main looper runs anything posted during setup before the view tree is
            // searched.
            shadowOf(Looper.getMainLooper()).idle();
            WebViewElement text = find(popup.getWindow().getDecorView(), WebViewElement.class);
            assertNotNull(text);
            WebView webView = find(text, WebView.class);
            // The shadow keeps the last loadDataWithBaseURL call. Its data is the HTML given to
            // the WebView, which must contain the popup text from the content file.
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Words in a popup"));
        }
    }

    /**
     * Pre-order search that returns the first view of the type, or null if there is none. The root
     * is checked before its children, so the search can start from any view, including the
     * WebViewElement itself.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
