/*
 * Shows a list of labels as one HTML-styled line: each label is wrapped in a font tag with the
 * default label color, and the result is set as spannable text.
 */
package com.ralvavan.cyneza.view.detailview.subscription.item;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.StringRes;

import app.videobanner.ModelBindable;

import java.util.List;

public class SubscriptionLabelView extends FrameLayout implements ModelBindable<List<String>> {

    protected List<String> labels;
    private TextView  labelView;

    public SubscriptionLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateModel(List<String> model) {
        // A null list leaves the previous text.
        if( model != null ) {
            this.labels = model;
            int color = getResources().getColor(ColorRes.cyneza_default_label_color);
            String labelFormatString = getResources().getString(StringRes.cyneza_subscription_labels_format);
            for( int i = 0 ; i < labels.size() ; i++ ) {
                String colorFormat = "<font color='" + color + "'>" + labels.get(i) + "</font>";
                // The first label fills the format string's placeholder via String.format and
                // later ones are appended after a comma, so ["HD", "4K"] with a format like
                // "Includes %s" gives "Includes HD, 4K", each label in its own font tag; the color
                // goes in as its decimal int value.
                labelFormatString = (i != 0 ) ? labelFormatString + ", " + colorFormat : String.format(labelFormatString, colorFormat);
            }
            labelView.setText(Html.fromHtml(labelFormatString),
                    TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        labelView = (TextView) findViewById(IdRes.cyneza_subscription_item_labels_text);
        setBackground(getResources().getDrawable(DrawableRes.cyneza_generic_text_selector));
    }
}
