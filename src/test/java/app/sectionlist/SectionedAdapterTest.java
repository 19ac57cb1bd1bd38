/*
 * Tests that SectionedAdapter, wrapping a plain word adapter, puts a title row before each group
 * of words and places a newly inserted word inside its group. The callbacks use a word's first
 * character code as its section number and upper-case that character for the title. Sections are
 * ordered by that code, and words are ordered alphabetically within a section. After an insert is
 * notified on the wrapped adapter, a new layout must show the word under its section's title.
 */
package app.sectionlist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list grouped into sections by their first letter, when the list that it groups gains an item. */
@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {

    @Test
    public void itemInsertedInTheGroupedListIsShownInItsSection() {
        final List<String> words = new ArrayList<>(Arrays.asList("apple", "banana"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> wordsAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(words.get(position));
            }

            @Override
            public int getItemCount() {
                return words.size();
            }
        };
        // A span count of 1 matches the single-column LinearLayoutManager that the list uses
        // below.
        SectionedAdapter<RecyclerView.ViewHolder> sectioned = new SectionedAdapter<RecyclerView.ViewHolder>(wordsAdapter) {
            @Override
            public int getSpanCount() {
                return 1;
            }
        };
        sectioned.setSectionCallbacks(new SectionedAdapter.SectionCallbacks() {
            @Override
            public String getTitle(int section) {
                // The section number is a char code, so 'a' (97) becomes the title "A".
                return String.valueOf((char) section).toUpperCase();
            }

            @Override
            public int getSectionForPosition(int position) {
                // For example, "banana" gives 98, so compareSections places it after the 'a' words
                // (97).
                return words.get(position).charAt(0);
            }

            @Override
            public int compareSections(int sectionIndex1, int sectionIndex2) {
                return Integer.compare(sectionIndex1, sectionIndex2);
            }

            @Override
            public int compareWithinSection(int position1, int position2) {
                return words.get(position1).compareTo(words.get(position2));
            }
        });
        // Sections are built once before the adapter is attached. The later insert has to reach
        // them through the wrapped adapter's notification, with no second rebuild call.
        sectioned.rebuildSections();
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(sectioned);
        layOut(list);

        // "avocado" sits at position 2 of the word list, after "banana", yet compareWithinSection
        // must make it show between "apple" and "banana" under A.
        words.add("avocado");
        wordsAdapter.notifyItemInserted(2);
        layOut(list);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("A", "apple", "avocado", "B", "banana"), shown);
    }

    /**
     * Measures and lays out the list at a fixed 320 by 2000 frame, so its rows become children
     * that can be read without a window.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
    }
}
