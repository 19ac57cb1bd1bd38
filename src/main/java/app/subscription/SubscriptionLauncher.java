/*
 * Opens the subscription screen for a title or for a list of SKUs, and packs that choice and the
 * originating view into a Bundle. A boolean resource decides where that Bundle goes. It is either
 * shown as a bottom-sheet dialog on the current activity or attached as extras to a library intent
 * started from the context. One lazily created shared instance serves all callers.
 */
package app.subscription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import res.ConfigBooleans;
import app.cyneza.CyneZaManager;
import app.subscription.dialog.SubscriptionDialog;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionLauncher {
    private static SubscriptionLauncher instance;

    private SubscriptionLauncher() {
        //to not instanciate
    }

    private Bundle bundleForSkus(List<String> skus, String fromView) {
        Bundle bundle = new Bundle();
        // The list is cast to ArrayList, so callers must pass an ArrayList or this throws
        // ClassCastException.
        bundle.putStringArrayList("subscription_sku_list_key", (ArrayList<String>) skus);
        bundle.putString("subscription_from_view_key", fromView);
        return bundle;
    }

    private Bundle bundleForTitle(String titleId, String fromView) {
        Bundle bundle = new Bundle();
        bundle.putString("subscription_title_ID_key", titleId);
        bundle.putString("subscription_from_view_key", fromView);
        return bundle;
    }

    private void showSubscription(Context context, Bundle bundle) {
        if (context.getResources().getBoolean(ConfigBooleans.showSubscriptionAsBottomSheet)) {


            // In bottom-sheet mode the context must be an AppCompatActivity.
            FragmentActivity activity = (AppCompatActivity) context;

            Fragment dialogFragment = activity.getSupportFragmentManager().findFragmentByTag("bottomsheet_subscription");

            // If a dialog already exists under the tag, it is left as is and the new bundle is
            // dropped, so repeated taps show one sheet.
            if (dialogFragment == null) {
                dialogFragment = new SubscriptionDialog();
                dialogFragment.setArguments(bundle);

                ((SubscriptionDialog) dialogFragment).show(activity.getSupportFragmentManager(), "bottomsheet_subscription");
                // Runs the show transaction now, so the tag lookup above finds this dialog on the
                // next call.
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        } else {
            Intent intent = CyneZaManager.getInstance().getIntentFactory().getLibraryIntent(context);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public static SubscriptionLauncher getInstance() {
        if (instance == null)
            instance = new SubscriptionLauncher();
        return instance;
    }

    public void openForTitle(Context context, String titleId, String fromView) {
        showSubscription(context, bundleForTitle(titleId, fromView));
    }

    public void openForSkus(Context context, List<String> skus, String fromView) {
        showSubscription(context, bundleForSkus(skus, fromView));
    }
}
