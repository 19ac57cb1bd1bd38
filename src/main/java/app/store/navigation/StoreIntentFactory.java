/*
 * Supplies the activity intents for kiosk navigation, each an explicit intent to a fixed activity
 * class.
 */
package app.store.navigation;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.cyneza.activity.detailview.CyneZaDetailActivity;
import com.ralvavan.cyneza.view.detailview.subscription.NewSubscriptionActivity;

import app.kiosk4.CyneZaActivity;
import kiosk2.KioskIntentFactory;

public class StoreIntentFactory implements KioskIntentFactory {

    @Override
    public Intent getHomeIntent(Context context) {
        return new Intent(context, CyneZaDetailActivity.class);
    }

    @Override
    public Intent getIssueIntent(Context context, String errorText) {
        // Reuses the search intent, so an issue error opens the search activity with the error
        // text under ERROR_KEY.
        Intent intent = getSearchIntent(context);
        intent.putExtra("ERROR_KEY", errorText);
        return intent;
    }

    @Override
    public Intent getLibraryIntent(Context context) {
        // The library entry opens the subscription activity.
        return new Intent(context, NewSubscriptionActivity.class);
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return new Intent(context, CyneZaActivity.class);
    }

    @Override
    public Intent getSettingsIntent(Context context) {
        // Settings opens the same detail activity as home.
        return new Intent(context, CyneZaDetailActivity.class);
    }
}
