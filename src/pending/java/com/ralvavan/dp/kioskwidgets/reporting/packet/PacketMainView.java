/*
 * Holds the parts of a packet report screen: a list view, a plain header layout, a togglable
 * column header and the list's adapter, each set and read through plain accessors. Only setAdapter
 * does more than store a field: it also hands the adapter to the stored list view, so
 * setMonitoredPacketsListView has to run first.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.debug.TogglableReportHeader;

/**
 * Container for the monitored packets list, its header and a togglable header view.
 */
public class PacketMainView extends LinearLayout
{
    /**
     * Null until its setter runs, and setAdapter dereferences it.
     */
    private ListView monitoredPacketsListView;
    private LinearLayout listHeader;
    private MonitoredPacketListViewReportHeader listHeaderTogglableView;

    /**
     * Kept here so getAdapter returns what setAdapter last stored.
     */
    private BaseAdapter adapter;

    protected PacketMainView()
    {
        super(null);
    }

    public ListView getMonitoredPacketsListView()
    {
        return this.monitoredPacketsListView;
    }

    public void setMonitoredPacketsListView(ListView listView)
    {
        this.monitoredPacketsListView = listView;
    }

    public LinearLayout getListHeader()
    {
        return this.listHeader;
    }

    public void setListHeader(LinearLayout header)
    {
        this.listHeader = header;
    }

    public MonitoredPacketListViewReportHeader getListHeaderTogglableView()
    {
        return this.listHeaderTogglableView;
    }

    public void setListHeaderTogglableView(
            MonitoredPacketListViewReportHeader togglableView)
    {
        this.listHeaderTogglableView = togglableView;
    }

    public BaseAdapter getAdapter()
    {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter)
    {
        this.adapter = adapter;
        // The list view must already exist, or this throws; the same adapter is kept and shown.
        this.monitoredPacketsListView.setAdapter(adapter);
    }

    /**
     * Fixes the header's type argument to PacketReport.Column and adds no members.
     */
    private static class MonitoredPacketListViewReportHeader extends TogglableReportHeader<PacketReport.Column>
    {
    }
}
