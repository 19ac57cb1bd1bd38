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
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import app.cyneza.CyneZaManager;
import app.error.VolleyErrorFactory;
import app.kiosk5.KioskInitializer;
import app.reader2.KioskApplication;
import app.subscription.SubscriptionLauncher;
import app.subscription.dialog.SubscriptionDialog;
import error.ErrorListener;
import jp.co.valvilio.magazine.R;

/**
 * The subscription sheet of a title: its offers, as the kiosk's title sync stores them, are listed
 * with interval and price, and buying one, with no store on the device, ends unpaid with the
 * store's message.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionDialogTest {

    @After
    public void unregisterStartLogger() {
        // the start registers a bus logger in the process-wide locator; other tests expect none
        ServiceLocator.getInstance().register(LoggerInterface.class, (LoggerInterface) null);
    }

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
        // as the app's start joins the store: the manager, its factories, then the services
        KioskApplication.create(app);
        ((KioskApplication) CyneZaManager.getInstance()).getTaskProvider().initialize(CyneZaManager.getInstance());
        new KioskInitializer(app, new ErrorListener() {
            @Override
            public void showErrorDialog() {
            }

            @Override
            public void onConnectionError(ConnectionError error) {
            }

            @Override
            public void onConnectionFailed(ConnectionError error) {
            }
        });
        KioskKitController kiosk = KioskKitController.getInstance(app);
        // what the kiosk's start sets once past the certificate (initializeAsync): its error factory.
        // Billing is left as before the store selector calls back: no store, so nothing can be paid.
        kiosk.errorFactory = VolleyErrorFactory.getInstance(app);
        Title title = new Title();
        title.setId("t1");
        title.setName("Weekly Sport");
        Product family = offer("p1", null, null, "sku.issue", "$1");
        Product monthly = offer("s1", family, "1 month", "sku.month", "$3");
        Product yearly = offer("s2", family, "1 year", "sku.year", "$30");
        // stored as the title sync stores them, from a worker thread so that each write is done on return
        Thread store = new Thread(() -> {
            kiosk.dbHelper.getSkuDao().createOrUpdateAll(Arrays.asList(family.getSku(), monthly.getSku(), yearly.getSku()));
            kiosk.dbHelper.getProductDao().createOrUpdateAll(Arrays.asList(family, monthly, yearly));
            kiosk.saveTitles(Collections.singletonList(title));
            kiosk.saveTitleProductLinks(Arrays.asList(new TitleProduct(title, family),
                    new TitleProduct(title, monthly), new TitleProduct(title, yearly)));
        });
        store.start();
        store.join();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SubscriptionLauncher.getInstance().openForTitle(activity, "t1", "test");
        shadowOf(Looper.getMainLooper()).idle();

        SubscriptionDialog dialog = (SubscriptionDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("bottomsheet_subscription");
        assertNotNull(dialog);
        // the sheet's list view holds its RecyclerView as its only child
        RecyclerView list = (RecyclerView) ((ViewGroup) dialog.getView().findViewById(R.id.subscription_list)).getChildAt(0);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Subscription: Monthly$3", text(first, R.id.tv_itemsubs_interval) + text(first, R.id.tv_itemsubs_price));
        assertEquals("Subscription: Yearly$30", text(list.getChildAt(1), R.id.tv_itemsubs_interval)
                + text(list.getChildAt(1), R.id.tv_itemsubs_price));

        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = dialog.getDialog().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(message);
        assertEquals(app.getString(R.string.cyneza_store_error), message.getText().toString());
        assertEquals(false, kiosk.getProductById("s1").isSubscribed());
    }
}
