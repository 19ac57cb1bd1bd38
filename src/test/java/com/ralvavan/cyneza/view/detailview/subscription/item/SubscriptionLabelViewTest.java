/*
 * Checks the text SubscriptionLabelView shows for a list of labels. A helper gives the view the
 * labels TextView child it expects after inflation, and the test then feeds several lists and
 * reads that child's text.
 */
package com.ralvavan.cyneza.view.detailview.subscription.item;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import jp.co.valvilio.magazine.R;

/**
 * The labels line of a subscription offer.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionLabelViewTest {

    private TextView labelsOf(SubscriptionLabelView view) {
        TextView text = new TextView(view.getContext());
        text.setId(R.id.cyneza_subscription_item_labels_text);
        view.addView(text);
        // Runs after addView so the view can find the child with the labels id, as it would once
        // inflated from a layout.
        view.onFinishInflate();
        return text;
    }

    @Test
    public void theFirstLabelFillsTheFormatAndTheOthersFollowIt() {
        Application app = RuntimeEnvironment.getApplication();
        SubscriptionLabelView view = new SubscriptionLabelView(app, null);
        TextView text = labelsOf(view);

        view.updateModel(Collections.singletonList("Sports"));
        assertEquals("Includes Sports", text.getText().toString());

        // The first label fills "Includes %s"-style text and the others are appended with ", ":
        // Sports, News, Travel gives "Includes Sports, News, Travel".
        view.updateModel(Arrays.asList("Sports", "News", "Travel"));
        assertEquals("Includes Sports, News, Travel", text.getText().toString());

        // A null list leaves the text from the previous update unchanged.
        view.updateModel(null);
        assertEquals("Includes Sports, News, Travel", text.getText().toString());
    }
}
