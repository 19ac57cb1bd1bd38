/*
 * A settings menu row that inflates its layout into itself when constructed and then shows the
 * title of each SettingsMenuItem it is given.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.adapter.IGenItemObserver;

import app.resources.IdRes;
import app.resources.KioskSearchLayouts;

import settingsmodel.SettingsMenuItem;

public class SettingsMenuCellView extends LinearLayout implements
		IGenItemObserver<SettingsMenuItem> {

	private TextView titleView;

	public SettingsMenuCellView(Context context) {
		super(context);
		inflateLayout();
	}

	public void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Using this view as the root attaches the inflated views to the row, so bindViews can
		// find the title afterwards.
		inflater.inflate(KioskSearchLayouts.settings_menu_cell, this);
		bindViews();
	}

	private void bindViews() {
		titleView = (TextView) findViewById(IdRes.settings_menu_title);
	}

	@Override
	public void updateModel(SettingsMenuItem model) {
		// Depends on the constructor having run inflateLayout, so titleView is already bound.
		titleView.setText(model.getTitle());
	}

}
