/*
 * Shows a Product's label in one full-width, wrap-height TextView inside a LinearLayout, refreshed
 * through the IGenItemObserver updateModel callback.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.adapter.IGenItemObserver;

public class ProductItem extends LinearLayout implements IGenItemObserver<Product> {

    private TextView labelView;

    public ProductItem(Context context) {
        super(context);
        initView();
    }

    protected void initView() {
        labelView = new TextView(getContext());
        labelView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(labelView);
    }

    @Override
    public void updateModel(Product modelObject) {
        // A null model leaves the previously shown label on screen rather than clearing it.
        if (modelObject != null) {
            labelView.setText(modelObject.getLabel());
        }
    }
}
