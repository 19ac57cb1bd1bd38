/*
 * Tests CellModelFactory as the last link of a WidgetHandler chain. A video widget with an address
 * must start an ACTION_VIEW activity for that address with a video MIME type and count as handled;
 * other widgets must return false and start nothing. Each test builds a new two-link chain joined
 * by setNext and reads any started intent from the Robolectric activity shadow.
 */
package app.widget.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.content.ItemType;
import app.widget.chain.WidgetHandler;

import com.ralvavan.stitch.presentation.entity.WidgetRichText;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

@RunWith(RobolectricTestRunner.class)
public class CellModelFactoryTest {

    /**
     * Only the type and the reference are set, and the reference is the address that the factory
     * opens.
     */
    private static WidgetRichText widget(ItemType type, String target) {
        WidgetRichText widget = new WidgetRichText();
        widget.setType(type);
        widget.setReference(target);
        return widget;
    }

    /** A chain whose first link declines everything, as the kiosk's chain passes widgets on. */
    private static WidgetHandler chain() {
        WidgetHandler first = new WidgetHandler() {
            @Override
            protected boolean handleSelf(Context context, StitchWidgetInterface widget) {
                return false;
            }
        };
        first.setNext(new CellModelFactory());
        return first;
    }

    @Test
    public void aVideoWidgetReachingTheEndOfTheChainOpensItsAddressAsVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The first link declines, so this true result comes from the factory at the end of the
        // chain.
        assertTrue(chain().handle(activity, widget(ItemType.video, "https://media.test/clip.mp4")));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://media.test/clip.mp4", started.getDataString());
        assertEquals("video/*", started.getType());
    }

    @Test
    public void widgetsThatAreNoAddressOrHaveNoneStayUnhandled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An ISSUE widget whose reference is not an address, and a web widget with an empty
        // reference, both end up unhandled.
        assertFalse(chain().handle(activity, widget(ItemType.ISSUE, "issue-1")));
        assertFalse(chain().handle(activity, widget(ItemType.web, "")));
        // Neither call above started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
