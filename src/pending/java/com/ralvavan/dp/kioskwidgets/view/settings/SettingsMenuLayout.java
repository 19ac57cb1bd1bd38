/*
 * Shows a settings menu as a list in which a tap on a row marks that row as checked and then sends
 * its position to the registered listener, if one is set. Callers supply the rows through
 * setAdapter, and they can also check a row or notify the listener directly by position.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.resources.R;
import com.ralvavan.utils.adapter.AFGenAdapter;

/**
 * <p/>
 * Show the menu for setting views
 * <p/>
 * User can select an item.
 */
public class SettingsMenuLayout extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final int menuLayoutRes = R.layout.settings_menu;

    // LISTENER //
    public interface SettingsMenuLayoutListener {
        /**
         * Receives the zero-based position of the row the user picked.
         */
        void onMenuItemSelected(int position);
    }

    private ListView listView;
    private SettingsMenuLayoutListener listener;

    protected SettingsMenuLayout() {
        super(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemClick(parent, view, position, id);
    }

    public void setSettingsMenuLayoutListener(
            SettingsMenuLayoutListener listener) {
        this.listener = listener;
    }

    public void setAdapter(AFGenAdapter<SettingsMenuItem> adapter) {
        listView.setAdapter(adapter);
    }

    public void checkItem(int position) {
        listView.setItemChecked(position, true);
    }

    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is checked before the listener runs, so a listener that reads the list's checked
        // state already sees the new row.
        checkItem(position);
        notifyListener(position);
    }

    public void notifyListener(int position) {
        // With no listener set, a click only changes the checked row.
        if (listener != null) {
            listener.onMenuItemSelected(position);
        }
    }

}
