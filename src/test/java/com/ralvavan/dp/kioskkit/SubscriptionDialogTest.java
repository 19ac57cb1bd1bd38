/*
 * Checks the subscription sheet a title opens and what happens when one of its offers is bought
 * with no store on the device. The test stores three products, their SKUs, the title and the
 * title-product links, then opens the sheet through SubscriptionLauncher on a fresh
 * AppCompatActivity. Idling the main looper runs the queued fragment work, so the sheet and its
 * list exist. Clicking the first row and idling again shows a snackbar in the sheet's own window.
 * leave marks the kiosk left after the test.
 */
package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.TitleProduct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.subscription.SubscriptionLauncher;
import app.subscription.dialog.SubscriptionDialog;
import jp.co.valvilio.magazine.PassedStart;
import jp.co.valvilio.magazine.R;

/**
 * The subscription sheet of a title: its offers, as the kiosk's title sync stores them, are listed
 * with interval and price, and buying one, with no store on the device, ends unpaid with the
 * store's message.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionDialogTest {

    @After
    public void leave() {
        PassedStart.kioskLeft();
    }

    /**
     * Every offer is linked to title t1 and carries a Sku with the given id and price. family ties
     * a subscription offer to its parent product.
     */
    private static Product offer(String id, Product family, String interval, String skuId, String price) {
        Product product = new Product();
        product.setId(id);
        product.setSubscriptionFamily(family);
        product.setSubscriptionInterval(interval);
        product.setSku(new Sku.Builder(skuId).setPrice(price).build());
        product.setTitleIDs(Collections.singletonList("t1"));
        return product;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void titleOffersAreListedAndBuyingOneEndsUnpaid() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        KioskKitController kiosk = PassedStart.kioskStarted();
        // Billing is left as before the store selector calls back: no store, so nothing can be paid.
        Title title = new Title();
        title.setId("t1");
        title.setName("Weekly Sport");
        // p1 has no interval and is the family of the other two. The list below holds only the two
        // subscription offers, s1 and s2.
        Product family = offer("p1", null, null, "sku.issue", "$1");
        Product monthly = offer("s1", family, "1 month", "sku.month", "$3");
        Product yearly = offer("s2", family, "1 year", "sku.year", "$30");
        // stored as the title sync stores them
        PassedStart.stored(() -> {
            // The SKUs, products, title and links are written together inside PassedStart.stored
            // before the sheet is opened.
            kiosk.dbHelper.getSkuDao().createOrUpdateAll(Arrays.asList(family.getSku(), monthly.getSku(), yearly.getSku()));
            kiosk.dbHelper.getProductDao().createOrUpdateAll(Arrays.asList(family, monthly, yearly));
            kiosk.saveTitles(Collections.singletonList(title));
            kiosk.saveTitleProductLinks(Arrays.asList(new TitleProduct(title, family),
                    new TitleProduct(title, monthly), new TitleProduct(title, yearly)));
        });

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The last argument is a plain string that the launcher receives along with the title id.
        SubscriptionLauncher.getInstance().openForTitle(activity, "t1", "test");
        // The sheet is shown by queued main-looper work, so without idling the fragment would not
        // be found yet.
        shadowOf(Looper.getMainLooper()).idle();

        // The sheet is looked up by the tag it is added under.
        SubscriptionDialog dialog = (SubscriptionDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("bottomsheet_subscription");
        assertNotNull(dialog);
        // the sheet's list view holds its RecyclerView as its only child
        RecyclerView list = (RecyclerView) ((ViewGroup) dialog.getView().findViewById(R.id.subscription_list)).getChildAt(0);
        // Two rows, monthly then yearly, in that order.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        // The interval "1 month" is shown as "Subscription: Monthly", and the price TextView holds
        // the SKU price "$3".
        assertEquals("Subscription: Monthly$3", text(first, R.id.tv_itemsubs_interval) + text(first, R.id.tv_itemsubs_price));
        assertEquals("Subscription: Yearly$30", text(list.getChildAt(1), R.id.tv_itemsubs_interval)
                + text(list.getChildAt(1), R.id.tv_itemsubs_price));

        // The first row is the monthly offer s1.
        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar is shown in the dialog's window, not the activity's, so it is looked up
        // from the dialog's decor view.
        TextView message = dialog.getDialog().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(message);
        assertEquals(app.getString(R.string.cyneza_store_error), message.getText().toString());
        // With no store the purchase ends unpaid, so s1 is still not subscribed when read back
        // from the kiosk.
        assertEquals(false, kiosk.getProductById("s1").isSubscribed());
    }
}
