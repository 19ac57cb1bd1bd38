/*
 * Wraps a category list holder so its title text view takes the theme's primary color and starts
 * hidden; create builds and initializes one in a single step.
 */
package com.ralvavan.cyneza.view.generic;

import android.view.View;
import android.widget.TextView;

import app.cyneza.CyneZaManager;

import res.IdRes;

import recycler.CategoryListener;
import recycler.ListHolder;

public class CyneZaListHeaderBuilder<DataSet> extends ListHolder<DataSet> {

	private TextView headerTextView;

	public static <DS> CyneZaListHeaderBuilder<DS> create(CategoryListener<DS> categoryListener) {
		CyneZaListHeaderBuilder<DS> builder = new CyneZaListHeaderBuilder<>();
		builder.initialize(categoryListener);
		return builder;
	}
	
	@Override
	protected void initialize(CategoryListener<DataSet> listener) {
		super.initialize(listener);
		headerTextView = (TextView) view.findViewById(IdRes.categoryTitle);
		headerTextView.setTextColor(CyneZaManager.getInstance().getKioskTheme().getPrimaryColor());
		setHeaderVisible(false);
	}

	/**
	 * Hides with GONE so the header takes no space; needs initialize to have run, since
	 * headerTextView is set there.
	 */
	public void setHeaderVisible(boolean visible) {
		headerTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
