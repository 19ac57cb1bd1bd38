package jp.co.valvilio.magazine.ralvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import app.index.CentralizedIndex;

import bus.BusProvider;
import jp.co.valvilio.magazine.OnServer;
import jp.co.valvilio.magazine.R;
import jp.co.valvilio.magazine.SignedInState;
import jp.co.valvilio.magazine.activity.SSOLoginActivity;
import jp.co.valvilio.magazine.fragment.dialog.AppDialogOnViewerFragment;
import jp.co.valvilio.magazine.util.LoginManager;
import jp.co.valvilio.magazine.util.ZaveStorageManager;

/** The pages that the reader shows reach ReaderEvents; reaching the last page shows the end-of-issue dialog with its four choices, and a guest's "Log in" there signs out and deletes the issue read; a guest's prompt is readable. */
@RunWith(RobolectricTestRunner.class)
public class ReaderEventsTest {

    private static DialogFragment endOfIssue(CustomReaderActivity reader) {
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppDialogOnViewerFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private final BusProviderInterface bus = new BusProvider();

    /** The bus that the start registers ReaderEvents on (ReaderApplication.onCreate). */
    @Before
    public void registerReaderEvents() {
        ServiceLocator.getInstance().register(BusProviderInterface.class, bus);
        bus.register(ReaderEvents.INSTANCE);
    }

    @After
    public void unregisterReaderEvents() {
        bus.unregister(ReaderEvents.INSTANCE);
    }

    @Test
    public void pageViewsReachReaderEventsAndTheLastPageShowsTheEndOfIssue() throws Exception {
        CustomReaderActivity reader = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
        reader.onPageSelected(2);
        ReaderOnIssueFolder.settle(reader);
        assertNull(endOfIssue(reader));

        reader.onPageSelected(3);
        ReaderOnIssueFolder.settle(reader);
        DialogFragment endOfIssue = endOfIssue(reader);
        assertNotNull(endOfIssue);
        // its four choices, each with its word
        assertEquals(Arrays.asList(reader.getString(R.string.cancel), reader.getString(R.string.b2c_dialog_back_to_home),
                        reader.getString(R.string.b2c_dialog_back_to_previous), reader.getString(R.string.b2c_dialog_back_to_top)),
                OnServer.texts(endOfIssue.getDialog().getWindow().getDecorView()));
    }

    @Test
    public void aGuestsLogInOnTheEndOfIssueSignsOutAndDeletesTheReadIssue() throws Exception {
        try {
            // a fresh process: the storage folder and the search index that earlier tests set up are in their own folders
            Field storage = ZaveStorageManager.class.getDeclaredField("storage");
            storage.setAccessible(true);
            storage.set(ZaveStorageManager.INSTANCE, null);
            Field index = CentralizedIndex.class.getDeclaredField("_index");
            index.setAccessible(true);
            index.set(null, null);
            SignedInState.begin(false);
            ReaderOnIssueFolder issue = new ReaderOnIssueFolder();
            CustomReaderActivity reader = ReaderOnIssueFolder.open(issue.launch(null)).get();
            // the reader's search index, beside the issue's folder
            assertTrue(new File(issue.folder.getParentFile(), "centralizedIndex.db").exists());
            reader.onPageSelected(3);
            ReaderOnIssueFolder.settle(reader);
            Dialog prompt = ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("PREVIEW_DIALOG")).getDialog();

            OnServer.touch(prompt, prompt.findViewById(R.id.preview_login_button));
            OnServer.await(() -> !issue.folder.exists());
            assertFalse(Arrays.toString(ZaveStorageManager.INSTANCE.getFilesInDirectory()), issue.folder.exists());
            assertFalse(LoginManager.getInstance().isPreviewUser());
            assertEquals(SSOLoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        } finally {
            SignedInState.end();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGuestsBookmarkTouchShowsThePromptsMessageAndCloseDarkOnItsLightBackground() throws Exception {
        try {
            SignedInState.begin(false);
            CustomReaderActivity reader = ReaderOnIssueFolder.open(new ReaderOnIssueFolder().launch(null)).get();
            ReaderOnIssueFolder.tap(reader, ReaderOnIssueFolder.toolbarItem(reader.getWindow().getDecorView(), 11));
            Dialog prompt = ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("PREVIEW_DIALOG")).getDialog();
            Bitmap drawn = ReaderOnIssueFolder.drawn(prompt.getWindow());
            View message = prompt.findViewById(R.id.detail_text_one);
            View close = ((ViewGroup) prompt.findViewById(R.id.preview_close_window)).getChildAt(0);
            for (View text : new View[] {message, close}) {
                Rect at = OnServer.place(text);
                int dark = 0;
                for (int x = at.left; x < at.right; x++) {
                    for (int y = at.top; y < at.bottom; y++) {
                        int pixel = drawn.getPixel(x, y);
                        dark += Color.alpha(pixel) == 255 && Color.red(pixel) < 160 ? 1 : 0;
                    }
                }
                assertTrue(OnServer.texts(text) + ": " + dark + " dark px", dark > 10);
            }
        } finally {
            SignedInState.end();
        }
    }
}
