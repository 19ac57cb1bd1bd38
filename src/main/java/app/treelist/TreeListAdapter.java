/*
 * Flattens a tree of ITreeAdapter levels into one list for a ListView. Each Section maps a
 * contiguous range of flat positions to one level. The root section starts at 0, and a child
 * section begins just after the row that opened it, so a row is a header when some section starts
 * right after it. Sections nest, with a parent's end stretching over its open children. Expanding
 * and collapsing shift the other ranges and the total count, and item lookups turn a flat position
 * back into a level and a local index.
 */
package app.treelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.framework.utils.widgets.treelist.ITreeAdapter;

import java.util.ArrayList;
import java.util.List;

public class TreeListAdapter extends BaseAdapter implements TreeToggleListener {

    /**
     * Inclusive range of flat positions, counting the rows of any open sections nested inside it.
     */
    static class Section {
        int start;
        int end;
        ITreeAdapter adapter;

        Section(int start, int end, ITreeAdapter adapter) {
            this.start = start;
            this.end = end;
            this.adapter = adapter;
        }
    }

    protected ITreeAdapter source;

    protected List<Section> sections = new ArrayList<>();

    protected int totalCount;

    public TreeListAdapter(ITreeAdapter source) {
        this.source = source;
         sections.add(new Section(0, source.getCount() - 1, source));

        totalCount = source.getCount();
    }

    @Override
    public void onCollapse(int position) {
        Section section = sectionForHeader(position);

        if (section != null) {

            // Worked case: root 0..4, expanding position 1 with three children gives root 0..7 and
            // child 2..4; collapsing 1 removes child 2..4 and every section inside it, then moves
            // root's end back to 4.
            int itemsRemoved = (section.end - section.start) + 1;

            List<Section> found = new ArrayList<>();

            for (Section s : sections) {
                if (s.start >= section.start && s.end <= section.end) {
                    found.add(s);
                }
            }
            sections.removeAll(found);

            for (Section s : sections) {
                // Sections that begin after the header move up, and sections whose end reaches the
                // header, such as those containing it, shrink.
                if (s.start > position) {
                    s.start -= itemsRemoved;
                }
                if (s.end >= position) {
                    s.end -= itemsRemoved;
                }
            }

            totalCount -= itemsRemoved;

            notifyDataSetChanged();
        }
    }

    @Override
    public void onExpand(int position) {
        Section section = sectionAt(position);

        if (section != null) {

            int localPos = localPosition(section, position);

            ITreeAdapter child = section.adapter.getChildAdapter(localPos);

            // A null or empty child is a leaf, and a row that is already a header is already open,
            // so neither changes anything.
            if (child != null && child.getCount() > 0 && !isHeader(position)) {

                for (Section s : sections) {
                    if (s.start > position) {
                        s.start += child.getCount();
                    }
                    if (s.end >= position) {
                        s.end += child.getCount();
                    }
                }

                sections.add(new Section(position + 1, position + child.getCount(), child));

                totalCount += child.getCount();

                notifyDataSetChanged();

            }
        }
    }

    protected Section sectionForHeader(int position) {
        for (Section section : sections) {
            if (section.start - 1 == position) {
                return section;
            }
        }
        return null;
    }

    protected Section sectionAt(int index) {
        // We search for the *last* section which may contain the item
        Section candidate = null;
        // Children are appended after their parents, so the last match is the innermost section.
        for (Section section: sections) {
            if (section.start <= index && section.end >= index) {
                candidate = section;
            }
        }
        return candidate;
    }

    protected int localPosition(Section section, int position) {
        // A span equal to the level's count means no open child lies inside it, so the offset is
        // direct.
        if (section.end - section.start == section.adapter.getCount() - 1) {
            return position - section.start;
        }
        int previous = 0;

        // Otherwise the rows of open sections lying wholly before position are skipped; for root
        // 0..7 with child 2..4 and position 6, previous is 3 and the local index is 3.
        for (Section s : sections) {
            if ( s.start >= section.start && s.end <= section.end
                    && s.start < position && s.end < position) {
                previous += s.adapter.getCount();
            }
        }
        return (position - previous) - section.start;
    }

    public boolean isHeader(int position) {
        for (Section section: sections) {
            if (section.start - 1 == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getItem(int position) {
        Section section = sectionAt(position);
        int localPos = localPosition(section, position);
        return section.adapter.getItem(localPos);
    }

    @Override
    public long getItemId(int position) {
        Section section = sectionAt(position);
        int localPos = localPosition(section, position);
        return section.adapter.getItemId(localPos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Section section = sectionAt(position);
        int localPos = localPosition(section, position);
        return section.adapter.getView(position, localPos, convertView, parent);
    }

    @Override
    public int getCount() {
        return totalCount;
    }

}
