/*
 * A grid screen that shows the children of one clipping directory, with a header and a helper text
 * for empty directories. setClippingDirectory stores the directory, gives its sorted children to
 * the adapter and redraws the header. A click is mapped back to the directory's children by
 * position and reported as a file or directory click by file type. Each helper text setter redraws
 * the header, so a directory must be set before any of them is called.
 */
package com.ralvavan.dp.kioskwidgets.zentenor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.ViewUtils;
import com.valvilio.tech.mobile.perf.a.p;

public class ClippingGridLayout extends RelativeLayout implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public interface OnClippingGridLayoutListener
    {
        abstract void onDirectoryClick(ClippingDirectory directory);
        abstract void onFileClick(ClippingFile file);
    }

    protected GridView gridView;

    protected OnClippingGridLayoutListener listener;
    protected TextView emptyText;
    protected TextView headerText;
    protected int mainDirectoryTextRes;
    protected int directoryTextRes;
    protected int mainDirectoryTextColor;
    protected int directoryTextColor;

    protected ClippingAdapter adapter;

    protected ClippingDirectory directory;

    protected ClippingGridLayout()
    {
        super(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        p.d();

        // The section id returned here is passed back in the finally block, so that call runs even
        // when the dispatch throws.
        int nSectionID = p.a(this, "onItemClick");

        try
        {
            dispatchItemClick(parent, view, position, id);
        }
        finally
        {
            p.a(nSectionID);
        }
    }

    private void dispatchItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (this.listener != null)
        {
            directory.getChildren().get(position);

            // Position indexes the directory's children, which match the adapter's rows because
            // setClippingDirectory gave the adapter that same sorted list. Items of any type other
            // than clip or directory cause no callback.
            if (this.directory.getChildren().get(position).getFileType() == ClippingItem.FileType.FILETYPE_CLIP){
                this.listener.onFileClick((ClippingFile)this.directory.getChildren().get(position));
            }
            else if (this.directory.getChildren().get(position).getFileType() == ClippingItem.FileType.FILETYPE_DIRECTORY){
                this.listener.onDirectoryClick((ClippingDirectory)this.directory.getChildren().get(position));
            }
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        return false;
    }

    public void setOnInitClippingItemListener(ClippingAdapter.OnInitClippingItemListener listener)
    {
        adapter.setOnInitClippingItemListener(listener);
    }

    public void setClippingDirectory(ClippingDirectory directory)
    {
        this.directory = directory;
        // The adapter receives the directory's own sorted list, not a copy, so later sorts of that
        // list reorder the adapter's rows too.
        adapter.setItems(directory.getChildren());

        updateHeader();
    }

    public void setOnClippingGridLayoutListener(
            OnClippingGridLayoutListener _listener)
    {
        listener = _listener;
    }

    public void setGridItemWidth(int width)
    {
        // Sets the grid's column width and gives item views that exact width through the adapter.
        gridView.setColumnWidth(width);

        adapter.setColumnWidth(width);
    }

    public void setBestGridItemWidth(int width)
    {
        gridView.setColumnWidth(width);

        // The grid keeps the given column width, but item views are made with WRAP_CONTENT and
        // size to their content.
        adapter.setColumnWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setGridItemHeight(int height)
    {
        // A grid has no row height, so only the adapter receives it, as its views' height.
        adapter.setColumnHeight(height);
    }

    /**
     * Uses the directory's hidden flag to pick the main or the regular texts, then sets grid
     * padding so items start below the header. A hidden directory gets an invisible header with no
     * height and 4dp top padding; any other gets a 40dp header showing its name and 44dp top
     * padding. The empty text shows only when the adapter has no items.
     */
    public void updateHeader()
    {
        int padding = ViewUtils.dpToPx(4);

        int headerHeight = 0;
        if (directory.isHidden())
        {
            headerText.setVisibility(View.INVISIBLE);
            // Set even while the header is invisible, so the text is already in place if it is
            // later shown.
            headerText.setText("Clipping");
            emptyText.setText(mainDirectoryTextRes);
            emptyText.setTextColor(mainDirectoryTextColor);
        }
        else
        {
            headerHeight = ViewUtils.dpToPx(40);
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(directory.getName());
            emptyText.setText(directoryTextRes);
            emptyText.setTextColor(directoryTextColor);
        }
        // Bottom padding is 0, so only the sides and top carry the 4dp gap.
        gridView.setPadding(padding, padding + headerHeight, padding, 0);
        if (adapter.getCount() == 0)
        {
            emptyText.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyText.setVisibility(View.INVISIBLE);
        }
    }

    public void setMainDirectoryTextHelperRessource(int mainDirectoryTextHelperRes)
    {
        this.mainDirectoryTextRes = mainDirectoryTextHelperRes;
        updateHeader();
    }

    public void setDirectoryTextHelperRessource(int directoryTextHelperRes)
    {
        this.directoryTextRes = directoryTextHelperRes;
        updateHeader();
    }

    public void setMainDirectoryTextHelperColor(int mainDirectoryTextHelperColor)
    {
        this.mainDirectoryTextColor = mainDirectoryTextHelperColor;
        updateHeader();
    }

    public void setDirectoryTextHelperColor(int directoryTextHelperColor)
    {
        this.directoryTextColor = directoryTextHelperColor;
        updateHeader();
    }

    public void setHeaderTextColor(int headerTextColor)
    {
        headerText.setTextColor(headerTextColor);
    }
}
