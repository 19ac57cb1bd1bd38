/*
 * Builds a ListHolder on a bare FrameLayout, with a listener that supplies a linear layout manager
 * and an adapter counting the list it is given, then checks the views the holder adds to that
 * root. The empty-state test takes the no-content view as the root's last child right after the
 * first showError. It relies on updateItems and showError changing the adapter's item count.
 */
package recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The store detail screens' list: a view without a list gets one, and the no-content view shows
 * only while the list is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class ListHolderTest {

    private Context context;
    private FrameLayout root;
    /**
     * All three are rebuilt before each test by create.
     */
    private ListHolder<String> holder;

    @Before
    public void create() {
        context = RuntimeEnvironment.getApplication();
        root = new FrameLayout(context);
        // The root handed to BaseListener is the view the holder fills. getItemCount reads the
        // list passed to createAdapter, so the count follows whatever list the holder gives it.
        holder = ListHolder.create(new ListHolder.BaseListener<String>(root) {
            @Override
            public RecyclerView.Adapter createAdapter(final List<String> items) {
                return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        // A blank View is enough because onBindViewHolder binds nothing.
                        return new RecyclerView.ViewHolder(new View(context)) {
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    }

                    @Override
                    public int getItemCount() {
                        return items.size();
                    }
                };
            }

            @Override
            public RecyclerView.LayoutManager createLayoutManager() {
                return new LinearLayoutManager(context);
            }
        });
    }

    @Test
    public void aViewWithoutAListGetsOne() {
        // The RecyclerView is attached directly to root, because root had no list of its own.
        assertSame(root, holder.getRecyclerView().getParent());
        assertSame(holder.getAdapter(), holder.getRecyclerView().getAdapter());
    }

    @Test
    public void noContentShowsOnlyWhileTheListIsEmpty() {
        holder.showError(ConnectionError.NO_ERROR);
        // Held from here on, so the later asserts check this same view and not a new one.
        View noContent = root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, noContent.getVisibility());

        holder.updateItems(Arrays.asList("first", "second"));
        assertEquals(2, holder.getAdapter().getItemCount());
        assertEquals(View.GONE, noContent.getVisibility());
        // With two items present, no no-content view is built for NO_ERROR.
        assertNull(holder.buildNoContentView(ConnectionError.NO_ERROR));

        // showError brings the count from 2 down to 0, and the view held above becomes visible
        // again.
        holder.showError(ConnectionError.NO_ERROR);
        assertEquals(0, holder.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, noContent.getVisibility());
    }
}
