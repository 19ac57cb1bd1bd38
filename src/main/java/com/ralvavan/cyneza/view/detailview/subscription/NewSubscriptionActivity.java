package com.ralvavan.cyneza.view.detailview.subscription;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The subscription offers as a screen of their own: StoreIntentFactory's library intent, which
 * SubscriptionLauncher starts when the offers are not shown as a bottom sheet. Reads the extras
 * that SubscriptionLauncher puts, the same way SubscriptionDialog reads its arguments.
 */
public class NewSubscriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SubscriptionNewListView listView = new SubscriptionNewListView(this, null);
        setContentView(listView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String titleId = extras.getString("subscription_title_ID_key");
            String fromView = extras.getString("subscription_from_view_key");
            if (!TextUtils.isEmpty(titleId)) {
                listView.setTitleId(titleId);
            } else {
                listView.setSkuList(extras.getStringArrayList("subscription_sku_list_key"));
            }
            if (!TextUtils.isEmpty(fromView)) {
                listView.setFromView(fromView);
            }
        }
    }
}
