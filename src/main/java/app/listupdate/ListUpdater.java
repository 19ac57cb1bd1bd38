package app.listupdate;

import android.graphics.Point;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListUpdater
{
    /**
     * Forwards each change to the adapter's notify methods.
     */
    public static class AdapterListUpdateCallback extends RecyclerView.AdapterDataObserver
    {
        private final RecyclerView.Adapter adapter;

        public AdapterListUpdateCallback(RecyclerView.Adapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void onItemRangeInserted(int position, int count)
        {
            if (isSingle(count))
                adapter.notifyItemInserted(position);
            else
                adapter.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onItemRangeRemoved(int position, int count)
        {
            if (isSingle(count))
                adapter.notifyItemRemoved(position);
            else
                adapter.notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int count)
        {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemRangeChanged(int position, int count)
        {
            if (isSingle(count))
                adapter.notifyItemChanged(position);
            else
                adapter.notifyItemRangeChanged(position, count);
        }

        private boolean isSingle(int count)
        {
            return count == 1;
        }
    }

    /**
     * Apply a diff between two lists to an existing list, using an adapter.
     * <p>
     * Deletions and insertions are applied first, then items out of place are moved.
     *
     * @param adapterCallback the callback notified of each change.
     * @param oldList         the list to apply modifications to.
     * @param newList         the list to apply modifications from.
     * @param offset          the offset at which to apply modifications to oldList.
     * @param length          the end index (exclusive) of the compared part of oldList.
     * @param <T>             the type of object contained in both lists.
     */
    public static <T> void applyDiff(RecyclerView.AdapterDataObserver adapterCallback, List<T> oldList, List<T> newList, int offset, int length)
    {
        // do it in-place
        List<T> oldItems = new ArrayList<>(oldList.subList(offset, length));
        List<T> deletions = new ArrayList<>(oldItems);
        List<T> insertions = new ArrayList<>(newList);

        // raw differences between both lists
        deletions.removeAll(newList);
        insertions.removeAll(oldItems);

        // Pairs the i-th deletion with the i-th insertion; whichever list is longer leaves its
        // extra entries unpaired.
        int maxCouple = Math.max(insertions.size(), deletions.size());
        int insertion;
        for (int i = 0; i < maxCouple; i++)
        {
            // get possible deletion.
            insertion = -1;
            if (deletions.size() > i)
            {
                T item = deletions.get(i);
                // Looks up where the deleted item sits in the live snapshot. It is -1 when there
                // is no deletion for this i.
                insertion = oldItems.indexOf(item);
            }

            // Both a deletion and an insertion: the deleted item is replaced with the inserted one.
            if (insertion >= 0 && insertions.size() > i)
            {
                int index = insertion + offset;

                T insertionItem = insertions.get(i);
                // A paired deletion and insertion is turned into a replacement in place, reported
                // as a change.
                oldList.set(index, insertionItem);
                adapterCallback.onItemRangeChanged(index, 1);
            }
            else if (insertion < 0 && insertions.size() > i) // implicit insertion
            {
                T comic = insertions.get(i);
                insertion = newList.indexOf(comic);
                int index = insertion + offset;
                // Inserts at the item's position in newList, clamped to the end of the list. The
                // notification gets the unclamped index.
                oldList.add(Math.min(index, oldList.size()), comic);
                adapterCallback.onItemRangeInserted(index, 1);
            }
            else if (insertion >= 0 && insertions.size() <= i) // implicit deletion
            {
                insertion += offset; // index in real list
                oldList.remove(insertion);
                // Keeps oldItems in step with oldList, so later indexOf results match real
                // positions.
                oldItems.remove(insertion - offset); // remove item for further lookups.
                adapterCallback.onItemRangeRemoved(insertion, 1);
            }
        }

        List<Point> possibleMoves = new ArrayList<>(oldItems.size());
        // Finally adding new/different/moved items that were not yet handled above.
        for (int i = 0; i < newList.size() && i + offset < oldList.size(); i++)
        {
            T item = newList.get(i);
            if (!item.equals(oldList.get(i + offset)))
            {
                int index = oldList.subList(offset, oldList.size()).indexOf(item);
                if (index >= 0)
                {
                    index += offset;
                    oldList.remove(index);
                }

                // Make sure we can continue moving through the list from the current state.
                oldList.add(Math.min(i + offset, oldList.size()), item);


                Point point = new Point(index, i + offset);
                possibleMoves.add(point);
            }
        }

        // Moves are reported only after oldList has been fully rearranged, in the order they were
        // found.
        for (Point point : possibleMoves)
        {
            adapterCallback.onItemRangeMoved(point.x, point.y, 1);
        }
    }
}
