/*
 * Drives the search list's count and divider delegates directly, the way an adapter would. Each
 * delegate picks its row by position in a mixed item list, builds a holder under a bare
 * FrameLayout parent and binds it.
 */
package kiosk.search.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import items.ItemIdentifiable;
import jp.co.valvilio.magazine.R;
import searchitems.CountItem;
import searchitems.DividerItem;

@RunWith(RobolectricTestRunner.class)
public class SearchDelegatesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void countRowShowsTheCountAndTheQuotedQueryTinted() {
        SearchCountDelegate delegate = new SearchCountDelegate();
        // A count row sits at 0 and a divider at 1, so each delegate has to accept one position
        // and refuse the other.
        List<ItemIdentifiable> items = Arrays.<ItemIdentifiable>asList(new CountItem(12, "cats"), new DividerItem());
        assertTrue(delegate.isForViewType(items, 0));
        assertFalse(delegate.isForViewType(items, 1));

        // A plain FrameLayout serves as the parent that the holder's view is created against.
        RecyclerView.ViewHolder holder = delegate.createViewHolder(new FrameLayout(app));
        delegate.bindViewHolder(items, holder, 0);

        TextView label = holder.itemView.findViewById(R.id.label);
        CharSequence text = label.getText();
        // The count 12 and the query cats make up the label, with the query in double quotes.
        assertEquals("12 issues found for \"cats\"", text.toString());
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly two tints are applied: one on the number and one on the query.
        assertEquals(2, spans.length);
        // the number only, then the query inside the quotes
        assertEquals(0, ((Spanned) text).getSpanStart(spans[0]));
        // The first span runs from 0 to 2, which is exactly "12".
        assertEquals(2, ((Spanned) text).getSpanEnd(spans[0]));
        // The second span covers only the query text, without its quotes.
        assertEquals("cats", text.subSequence(((Spanned) text).getSpanStart(spans[1]), ((Spanned) text).getSpanEnd(spans[1])).toString());
    }

    @Test
    public void dividerRowHandsItsClickToTheListener() {
        final boolean[] clicked = {false};
        // The listener only sets a flag, which the click below has to reach.
        SearchDividerDelegate delegate = new SearchDividerDelegate(v -> clicked[0] = true);
        List<ItemIdentifiable> items = Arrays.<ItemIdentifiable>asList(new CountItem(1, "a"), new DividerItem());
        assertTrue(delegate.isForViewType(items, 1));

        RecyclerView.ViewHolder holder = delegate.createViewHolder(new FrameLayout(app));
        delegate.bindViewHolder(items, holder, 1);
        // A click on the bound row's root view must reach the listener given to the constructor.
        holder.itemView.performClick();
        assertTrue(clicked[0]);
    }
}
