package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.List;

import app.treelist.AbstractTreeAdapter;

/**
 * The table of contents of the glass pane: what its panels (TocPanel, TocPelnoNix) tell the one
 * who opened them. Written from those callers.
 */
public final class TocBar {

    private TocBar() {
    }

    /**
     * Told the location of the table-of-contents entry that the reader chose.
     */
    public interface TocListener {
        void onLocationSelected(ReaderLocation location);
    }

    /**
     * Tree of table-of-contents entries shown in a TocPanel, one TocItemView a row; an entry's
     * children form the level below it.
     */
    public static class TocTreeAdapter extends AbstractTreeAdapter<TocContent> {

        private final TocPanel panel;

        public TocTreeAdapter(Context context, TocPanel panel, List<TocContent> entries) {
            this(context, panel, entries, 0);
        }

        private TocTreeAdapter(Context context, TocPanel panel, List<TocContent> entries, int depth) {
            super(context, entries, depth);
            this.panel = panel;
        }

        @Override
        public View createView(int globalPosition, int localPosition, View convertView, ViewGroup parent) {
            TocPanel.TocItemView view = convertView instanceof TocPanel.TocItemView
                    ? (TocPanel.TocItemView) convertView : panel.new TocItemView(context);
            view.bindItem(items.get(localPosition), globalPosition);
            return view;
        }

        @Override
        public AbstractTreeAdapter<TocContent> createChildAdapter(int position, int depth) {
            List<TocContent> children = items.get(position).getChildren();
            return children == null || children.isEmpty() ? null : new TocTreeAdapter(context, panel, children, depth);
        }
    }
}
