/*
 * Shows a Title's name in one full-width, wrap-height TextView inside a LinearLayout, refreshed
 * through the IGenItemObserver updateModel callback.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.adapter.IGenItemObserver;

public class TitleItem extends LinearLayout implements IGenItemObserver<Title> {

    private TextView nameView;

    public TitleItem(Context context) {
        super(context);
        initView();
    }

    protected void initView() {
        nameView = new TextView(getContext());
        nameView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(nameView);
    }

    @Override
    public void updateModel(Title modelObject) {
        // A null model leaves the previously shown name on screen rather than clearing it.
        if (modelObject != null) {
            nameView.setText(modelObject.getName());
        }
    }
}
