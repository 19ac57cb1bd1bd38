/*
 * ListView that toggles a tree row when it is tapped: a header row collapses its open section, and
 * any other row asks to expand. The flat TreeListAdapter holds the state; collapse and expand
 * update it first and then notify toggleListener, and subclasses override both to change when that
 * happens.
 */
package app.treelist;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvavan.framework.utils.widgets.treelist.ITreeAdapter;

public class TreeListView extends ListView {

    protected TreeToggleListener toggleListener;
    protected TreeListAdapter flatAdapter;
    protected ITreeAdapter treeAdapter;
    protected AdapterView.OnItemClickListener itemClickListener;

    public TreeListView(Context context) {
        super(context);
        // Registered on ListView directly because setOnItemClickListener below is overridden to
        // store the caller's listener instead; the caller's listener runs before the toggle.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                if (flatAdapter != null) {
                    if (flatAdapter.isHeader(position)) {
                        collapse(position);
                    } else {
                        expand(position);
                    }
                }
            }
        });
    }

    protected void collapse(int position) {
        if (flatAdapter != null) {
            flatAdapter.onCollapse(position);
        }
        if (toggleListener != null) {
            toggleListener.onCollapse(position);
        }
    }

    protected void expand(int position) {
        if (flatAdapter != null) {
            flatAdapter.onExpand(position);
        }
        if (toggleListener != null) {
            toggleListener.onExpand(position);
        }
    }

    public void setTreeAdapter(ITreeAdapter adapter) {
        treeAdapter = adapter;
        // Builds a fresh flat adapter holding only the root section, so no level starts expanded.
        flatAdapter = adapter != null ? new TreeListAdapter(adapter) : null;
        setAdapter(flatAdapter);
    }

    public ITreeAdapter getTreeAdapter() {
        return treeAdapter;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
