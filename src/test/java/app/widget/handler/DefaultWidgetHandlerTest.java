package app.widget.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
public class DefaultWidgetHandlerTest {

    /** The next link of the chain: takes every widget it is given and remembers it. */
    private static class NextLink extends WidgetHandler {
        StitchWidgetInterface received;

        @Override
        protected boolean handleSelf(Context context, StitchWidgetInterface widget) {
            received = widget;
            return true;
        }
    }

    private static WidgetRichText widget(ItemType type, String target) {
        WidgetRichText widget = new WidgetRichText();
        widget.setType(type);
        widget.setReference(target);
        return widget;
    }

    @Test
    public void aVideoWidgetOpensItsAddressAsVideoAndStopsTheChain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultWidgetHandler chain = new DefaultWidgetHandler();
        NextLink next = new NextLink();
        chain.setNext(next);

        assertTrue(chain.handle(activity, widget(ItemType.video, "https://media.test/clip.mp4")));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://media.test/clip.mp4", started.getDataString());
        assertEquals("video/*", started.getType());
        assertNull(next.received);
    }

    @Test
    public void widgetsWithoutAnAddressGoOnToTheNextLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultWidgetHandler chain = new DefaultWidgetHandler();
        NextLink next = new NextLink();
        chain.setNext(next);

        WidgetRichText issue = widget(ItemType.ISSUE, "issue-1");
        assertTrue(chain.handle(activity, issue));
        assertSame(issue, next.received);

        WidgetRichText emptyWeb = widget(ItemType.web, "");
        assertTrue(chain.handle(activity, emptyWeb));
        assertSame(emptyWeb, next.received);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
