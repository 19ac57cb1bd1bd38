package app.sectionlist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.StringRes;
import app.res.SwipeRefreshStyleable;

import drawable.RotatingDrawable;

import view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A wrapper used to group RecyclerView items of another adapter together into sections.
 * The items are grouped into "sections" by some criteria given by the {@link SectionCallbacks}, and ordered within that section using another criteria.
 * A header is shown above every section, independent of its position in the list at large; clicking it hides or shows the items of that section.
 *
 * When the SectionedAdapter is told to rebuild the list of sections, it will group the underlying items into groups.
 */
public abstract class SectionedAdapter<WrappedViewHolderType extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Maps positions in this adapter to positions in the {@link #wrappedAdapter}.
     */
    private SparseIntArray flatIndex = new SparseIntArray();
    /**
     * Maps positions in this adapter to the sections whose headers are shown there.
     */
    private SparseArray<Section> sections = new SparseArray<>();
    /**
     * Forwards change notifications from the {@link #wrappedAdapter}.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new ForwardingObserver();

    /**
     * The callbacks implementation that tells us our titles etc. as well as underlying info about the grouping of elements.
     */
    private SectionCallbacks sectionCallbacks;

    /**
     * The adapter whose items are grouped. Its view types and view holders are reused for every
     * non-header row.
     */
    private RecyclerView.Adapter<WrappedViewHolderType> wrappedAdapter;

    public SectionedAdapter(RecyclerView.Adapter<WrappedViewHolderType> wrappedAdapter)
    {
        this.wrappedAdapter = wrappedAdapter;
        // Registered here and unregistered in finalize, so notifications from the wrapped adapter
        // reach this adapter's observers.
        this.wrappedAdapter.registerAdapterDataObserver(dataObserver);
    }

    /**
     * Adds entry in array list, and also ensures the container itself is present.
     * @param sectionArray the array in which to record the given index
     * @param section the section to place the entry in
     * @param entry the index to add into the list of entries in the given section
     */
    private void addToSection(SparseArray<List<Integer>> sectionArray, int section, int entry)
    {
        // Lists are created on first use, so every list stored in sectionArray holds at least one
        // entry.
        List<Integer> list = sectionArray.get(section);
        if(list == null)
        {
            list = new ArrayList<>();
            sectionArray.put(section, list);
        }

        list.add(entry);
    }

    /**
     * Sets the callbacks that will be used by the adapter to figure out how many different sections are present, and what positions should be used for each section.
     */
    public void setSectionCallbacks(SectionCallbacks callbacks) {
        // Must be set before getTitleForPosition is called, or before rebuildSections runs on a
        // non-empty wrapped adapter. Neither method checks for null.
        this.sectionCallbacks = callbacks;
    }

    /**
     * Called when a {@link Section} must be hidden. Hides all entries for the given section from view.
     *
     * @param position the section whose entries must be hidden
     */
    private void collapseSection(int position) {
        // Acts only on a section whose items are shown (expanded false). Calling it for a hidden
        // or unknown section changes nothing.
        int sectionCount = sections.size();
        for (int i = 0; i < sectionCount; i++) {
            int indexOfTitle = sections.keyAt(i);
            Section section = sections.get(indexOfTitle);
            if (section.position != position || section.expanded) {
                continue;
            }

            // We've found the section whose state to change, shift the rest of the dataset up
            int sectionItemCount = section.itemCount;
            // This is the first position after the section's items. For example, a header at 5
            // with 3 items at 6-8 gives 9: keys from 9 move up by 3, keys 6-8 are dropped, and 3
            // items from 6 are reported removed.
            int indexOfCollapsed = indexOfTitle + sectionItemCount + 1;

            int flatIndexCount = flatIndex.size();
            SparseIntArray newFlatIndex = new SparseIntArray(flatIndexCount - sectionItemCount);
            SparseArray<Section> newSections = new SparseArray<>(sectionCount);
            for (int j = 0; j < flatIndexCount; j++) {
                int key = flatIndex.keyAt(j);
                int value = flatIndex.valueAt(j);
                // Items of the collapsed section, with keys between the header and
                // indexOfCollapsed, match neither branch and are dropped.
                if (key >= indexOfCollapsed) {
                    newFlatIndex.put(key - sectionItemCount, value);
                } else if (key < indexOfTitle) {
                    newFlatIndex.put(key, value);
                }
            }

            for (int j = 0; j < sectionCount; j++) {
                int key = sections.keyAt(j);
                Section value = sections.valueAt(j);
                // The header itself falls into the second branch (key <= indexOfTitle), so it
                // keeps its position.
                if (key >= indexOfCollapsed) {
                    newSections.put(key - sectionItemCount, value);
                } else if (key <= indexOfTitle) {
                    newSections.put(key, value);
                }
            }

            // And update members
            flatIndex = newFlatIndex;
            sections = newSections;

            // And set section state
            section.expanded = true;
            // Sent after both maps are replaced, so getItemCount and binding already reflect the
            // removal when observers react.
            notifyItemRangeRemoved(indexOfTitle + 1, sectionItemCount);
            // And leave this function since only 1 section may be collapsed/expanded at any time
            break;
        }
    }

    /**
     * Called when a {@link Section} must show all its memebers. Shows all entries for the given section again.
     *
     * @param position the section whose entries must be shown
     */
    private void expandSection(int position) {
        // Acts only on a section whose items are hidden (expanded true). Otherwise nothing
        // changes.
        int sectionCount = sections.size();
        for (int i = 0; i < sectionCount; i++) {
            int indexOfTitle = sections.keyAt(i);
            Section section = sections.get(indexOfTitle);
            if (section.position != position || !section.expanded) {
                continue;
            }

            // We've found the section whose state to change, shift the rest of the dataset down
            int sectionItemCount = section.itemCount;
            // Items are inserted right after the header. For example, with a header at 5 and 3
            // items, keys from 6 shift to 9 and up, and positions 6-8 are refilled from
            // section.positions.
            int indexOfCollapsed = indexOfTitle + 1;

            int flatIndexCount = flatIndex.size();
            SparseIntArray newFlatIndex = new SparseIntArray(flatIndexCount + sectionItemCount);
            SparseArray<Section> newSections = new SparseArray<>(sectionCount);
            for (int j = 0; j < flatIndexCount; j++) {
                int key = flatIndex.keyAt(j);
                int value = flatIndex.valueAt(j);
                if (key >= indexOfCollapsed) {
                    newFlatIndex.put(key + sectionItemCount, value);
                } else if (key < indexOfTitle) {
                    newFlatIndex.put(key, value);
                }
            }

            for (int j = 0; j < sectionCount; j++) {
                int key = sections.keyAt(j);
                Section value = sections.valueAt(j);
                if (key >= indexOfCollapsed) {
                    newSections.put(key + sectionItemCount, value);
                } else if (key <= indexOfTitle) {
                    newSections.put(key, value);
                }
            }

            for (int j = 0; j < sectionItemCount; j++) {
                // section.positions is the list sorted in place in rebuildSections, so the items
                // reappear in the same order.
                newFlatIndex.put(indexOfCollapsed + j, section.positions.get(j));
            }

            // And update members
            flatIndex = newFlatIndex;
            sections = newSections;

            // And set section state
            section.expanded = false;
            // Sent after both maps are replaced, so the inserted rows bind from the new flatIndex.
            notifyItemRangeInserted(indexOfCollapsed, sectionItemCount);
            // And leave this function since only 1 section may be collapsed/expanded at any time
            break;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Undoes the registration made in the constructor.
        wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public int getItemViewType(int position)
    {
        // If we're a section header, return the header type.
        if(isSectionHeader(position))
            return SECTION_TYPE;

        // Non-header rows report the wrapped adapter's type for the underlying item, so the
        // wrapped adapter's onCreateViewHolder builds them.
        return wrappedAdapter.getItemViewType(flatIndex.get(position));
    }

    /**
     * Returns the title of the section that the item at the given position belongs to.
     * @param position the position of the item in this adapter
     * @return the title of its section
     */
    public String getTitleForPosition(int position)
    {
        // A header stores its section number directly. An item asks the callbacks, using its
        // wrapped-adapter position.
        int section = isSectionHeader(position) ? sections.get(position).position : getSectionCallbacks().getSectionForPosition(flatIndex.get(position));
        return getSectionCallbacks().getTitle(section);
    }

    /**
     * If the position is a section header it will bind its section to the header button, otherwise it will bind the wrapped viewholder.
     * @param holder The {@link RecyclerView.ViewHolder} instance that will be bound
     * @param position The position of the item within this adapter
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // If we're a section header, bind the section to the header button
        if(isSectionHeader(position))
        {
            // Header rows are always a HeaderViewHolder wrapping a HeaderButton, as created for
            // SECTION_TYPE in onCreateViewHolder.
            View view = ((HeaderViewHolder) holder).itemView;
            ((HeaderButton)view).bindSection(sections.get(position));
        }
        else
        {
            // Every non-header view type comes from the wrapped adapter, so its holders were
            // created by that adapter. This holds as long as that adapter never uses SECTION_TYPE
            // itself.
            @SuppressWarnings("unchecked")
            WrappedViewHolderType wrappedHolder = (WrappedViewHolderType) holder;

            wrappedAdapter.onBindViewHolder(wrappedHolder, flatIndex.get(position));
        }

    }

    /**
     * If viewType is {@link #SECTION_TYPE}, we create a heading {@link View} using the java
     * class and return, otherwise the wrapped adapter creates a {@link RecyclerView.ViewHolder} as usual.
     * @param parent The {@link ViewGroup} container for the adapter
     * @param viewType The type of the view to be created
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // If we are a section header, create the section header button
        if(viewType == SECTION_TYPE)
        {
            // HeaderButton reads its arrow tint from this themed context when it resolves
            // SwipeRefreshStyleable.headerAttrs.
            Context context = new ContextThemeWrapper(parent.getContext(), StringRes.stringOkId);
            HeaderButton holder = new HeaderButton(context);
            return new HeaderViewHolder(holder);
        }

        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * Triggers this {@link SectionedAdapter} to refresh its view and all of the {@link #sections}
     */
    public void rebuildSections()
    {
        // Make a map of lists that hold the indices relative to the wrapped adapter for all items in each section
        SparseArray<List<Integer>> originalFlatIndexToSections = new SparseArray<>();
        // Grouping and order are recomputed from scratch. Hidden or shown states of earlier
        // sections are not carried over.
        int wrappedCount = wrappedAdapter.getItemCount();

        // Iterate over each index in the wrapped adapter and map it to the right section
        for (int i = 0; i < wrappedCount; i++)
            addToSection(originalFlatIndexToSections, sectionCallbacks.getSectionForPosition(i), i);

        // Clear old data and recreate our own flattened representation of the sections as they come from the wrapped adapter
        flatIndex.clear();
        sections.clear();

        int sectionCount = originalFlatIndexToSections.size();
        // Now get all the keys, and sort the sections up before iterating over them to create their lists individually
        List<Integer> sectionOriginals = new ArrayList<>(originalFlatIndexToSections.size());
        for (int i = 0; i < sectionCount; i++)
            sectionOriginals.add(originalFlatIndexToSections.keyAt(i));

        // Section order comes only from compareSections. The key order of the SparseArray is
        // discarded.
        Collections.sort(sectionOriginals, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return sectionCallbacks.compareSections(lhs, rhs);
            }
        });


        // Each section takes one position for its header, followed by one position per item. For
        // example, section A with 2 items then B with 1 gives header 0, items 1-2, header 3, item
        // 4, and getItemCount 5.
        int currentPosition = 0; // Cursor in the flattened index that we use to move positions
        for (int i = 0; i < sectionCount; i++) {
            int sectionNo = sectionOriginals.get(i);
            List<Integer> originalIds = originalFlatIndexToSections.get(sectionNo);
            if (originalIds == null || originalIds.isEmpty())
                continue;
            // For every entry in the current id list, sort it using the itemcomparator
            Collections.sort(originalIds, new Comparator<Integer>() {
                // Compare two items via their indices into the wrapped adapter
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return sectionCallbacks.compareWithinSection(lhs, rhs);
                }
            });

            // originalIds becomes the section's positions and is reused by expandSection. Every
            // new section starts with expanded false, so all its items are shown.
            Section newSection = new Section(sectionNo, originalIds.size(), sectionCallbacks.getTitle(sectionNo), originalIds);
            sections.put(currentPosition++, newSection);
            for (Integer originalId : originalIds)
                flatIndex.put(currentPosition++, originalId);
        }

        // And refresh the whole list
        notifyDataSetChanged();
    }

    /**
     * Gets the number of items in this {@link SectionedAdapter}
     */
    @Override
    public int getItemCount() {
        // Counts headers plus the currently shown items. A hidden section contributes only its
        // header.
        return flatIndex.size() + sections.size();
    }

    /**
     * Should return the number of columns used by the {@link #wrappedAdapter}.
     * @return The span count for the related grid view
     */
    public abstract int getSpanCount();

    /**
     * Returns the {@link SectionCallbacks} implementation of this adapter
     * @return this class' {@link SectionCallbacks} implementation
     */
    public SectionCallbacks getSectionCallbacks()
    {
        return sectionCallbacks;
    }

    /**
     * Tells you if the item at the given position is one of the headers, or a regular item further in the list.
     * @param position the position of the item in question
     * @return {@code true} if the {@link #sections} has a mapping for the item at the given position, {@code false} otherwise
     */
    public boolean isSectionHeader(int position)
    {
        // Header positions are exactly the keys of sections. Item positions are keys of flatIndex
        // only.
        return sections.get(position) != null;
    }

    /**
     * Returns a span size lookup that lets section headers take the full width of a grid.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup()
    {
        // Set this on the GridLayoutManager so that each header fills a whole row.
        return new FullSpanLookup();
    }

    /**
     * Re-sends notifications from the wrapped adapter: a changed item at the position where this
     * adapter shows it, and any other change by rebuilding flatIndex and sections.
     */
    private class ForwardingObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged()
        {
            rebuildSections();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount)
        {
            onItemRangeChanged(positionStart, itemCount, null);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload)
        {
            // An item of a hidden section has no position here; it is bound when it is shown again.
            for (int i = 0; i < flatIndex.size(); i++) {
                if (flatIndex.valueAt(i) >= positionStart && flatIndex.valueAt(i) < positionStart + itemCount)
                    notifyItemChanged(flatIndex.keyAt(i), payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            rebuildSections();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
        {
            rebuildSections();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount)
        {
            rebuildSections();
        }
    }

    /**
     * Header data for one group. Equality and hash use only the section number (position), not the
     * title, count or state.
     */
    private static class Section {
        /**
         * The section this header stands for
         */
        int position;
        /**
         * The count of how many items are in the existing group.
         */
        int itemCount;
        /**
         * The title to show if header is active
         */
        String title;
        /**
         * True while the items of this section are hidden from the list.
         */
        boolean expanded = false;

        /**
         * The complete list of positions that are available in this section
         */
        List<Integer> positions;

        public Section(int position, int itemCount, String title, List<Integer> positions) {
            this.position = position;
            this.itemCount = itemCount;
            this.title = title;
            this.positions = positions;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Section section = (Section) o;

            if (position != section.position) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return position;
        }
    }

    /**
     *
     * An interface used by the {@link SectionedAdapter} to map new values to entry positions, and to determine what to show in the header views.
     */
    public interface SectionCallbacks
    {
        /**
         * Returns the Section name to show.
         * @param section the section for which a title should be returned
         * @return the title to be displayed for the given section
         */
        String getTitle(int section);

        /**
         * Returns the section that the item at the given position of the wrapped adapter belongs to.
         * @param position the position of the item in the wrapped adapter
         * @return the section of that item
         */
        int getSectionForPosition(int position);

        /**
         * Compares two sections to each other.
         * @param sectionIndex1 index of the first section to compare
         * @param sectionIndex2 index of the second section to compare
         * @return {@link Comparator#compare} for sections A and B in that order
         */
        int compareSections(int sectionIndex1, int sectionIndex2);

        /**
         * Compares two items to each other.
         * @param position1 index of the first item, relative against the wrapped adapter, to compare
         * @param position2 index of the second item, relative against the wrapped adapter, to compare
         * @return {@link Comparator#compare} for items A and B in that order
         */
        int compareWithinSection(int position1, int position2);

    }

    private class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // A header spans getSpanCount() columns, so it fills its own row. Items take one
            // column each.
            return isSectionHeader(position) ? getSpanCount() : 1;
        }
    }

    /**
     * Just a viewholder for {@link HeaderButton}s.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Creates a new HeaderViewHolder.
         *
         * @param itemView The button used for this header
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The header row view. It shows the section title with an arrow and toggles the section's
     * items on click.
     */
    private class HeaderButton extends Button implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        ObjectAnimator	animator;
        Section	section;
        RotatingDrawable arrowDrawable;

        public HeaderButton(Context context)
        {
            this(context, null);
        }

        public HeaderButton(Context context, AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        public HeaderButton(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            setupButton();
        }

        /**
         * Just make an arrow drawable, set the layout and set a click listener
         */
        private void setupButton()
        {
            Drawable unrotatedDrawable = ViewUtils.getDrawable(getContext(), DrawableRes.headerArrow);
            Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(unrotatedDrawable);
            TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(null, SwipeRefreshStyleable.headerAttrs, 0, 0);
            // The tint comes from the themed context set in onCreateViewHolder. If the attribute
            // is absent, the color is 0.
            int color = styledAttributes.getColor(SwipeRefreshStyleable.headerTintColor, 0);
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, color);

            // Starts at angle 0. bindSection sets the real rotation for the bound section.
            arrowDrawable = new RotatingDrawable(drawable, 0);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
            // Full width, with a fixed height read from DimenRes.instructionsImageId.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelOffset(DimenRes.instructionsImageId)));

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapse or expand the section as necessary
                    if (section.expanded)
                    {
                        // expanded true means the items are hidden, so this shows them and turns
                        // the arrow to -180, matching bindSection.
                        expandSection(section.position);
                        animateArrow(-180);
                    }
                    else
                    {
                        // Hides the items and turns the arrow to 0, matching bindSection for a
                        // hidden section.
                        collapseSection(section.position);
                        animateArrow(0);
                    }
                }
            });
        }

        /**
         * Uses our custom drawable class to rotate the arrow to match the section state. Uses an object animator to do the rotation.
         * @param degrees the angle to rotate the arrow to
         */
        public void animateArrow(float degrees) {
            // Cancels a running rotation so that two animators never drive the angle at once.
            if(animator != null)
                animator.cancel();

            // ObjectAnimator resolves "angle" to a setter on RotatingDrawable. Starting from the
            // current rotation lets an interrupted turn continue without a jump.
            animator = ObjectAnimator.ofFloat(arrowDrawable, "angle", arrowDrawable.getRotation(), degrees);
            animator.setDuration(250);
            animator.addListener(this);
            animator.addUpdateListener(this);
            animator.start();
        }

        /**
         * Binds a new section to this button instance, and sets its text and expanded state accordingly
         * @param newSection the section to bind to this view
         */
        public void bindSection(Section newSection)
        {
            section = newSection;
            setText(section.title);
            // Sets the rotation without animating, because a recycled header may be rebound to a
            // section in a different state.
            arrowDrawable.setRotation(section.expanded ? 0 : -180);
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
            // unused
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Cancelling also ends an animator. Comparing with the current one keeps a stale
            // callback from clearing a newer animator.
            if(animator == animation)
                animator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // unused
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // unused
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Invalidate the view now that the drawable rotation state has changed
            arrowDrawable.invalidateSelf();
        }
    }

    /**
     * View type used for section headers
     */
    private static final int SECTION_TYPE = 133742;
}
