/*
 * Drives PageLoadingView with a page whose resources have not arrived, while Robolectric's
 * connectivity manager reports online or offline. The first test changes the network before each
 * bind and reads both children's visibility. The second binds once inside an activity and lets
 * CONNECTIVITY_ACTION broadcasts switch the overlay. Child 0 is treated as the spinner and child 1
 * as the error icon.
 */
package overlay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.ralvavan.dp.reader.model.Page;

import view.utils.Pixels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The reader's page-loading overlay: over a page whose resources are still missing it shows the
 * spinner while a network is up, and the error icon once the device is offline.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLoadingViewTest {

    /** A page that names its resource file, none of which has arrived yet. */
    private static Page missingPage() {
        // Only the name is set, so the page has no resources loaded.
        Page page = new Page();
        page.setName("page_1");
        return page;
    }

    @Test
    public void missingPageShowsSpinnerOnlineAndErrorIconOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // The pixel cache is filled from the display metrics before the view is constructed.
        Pixels.initCache(context.getResources().getDisplayMetrics());
        PageLoadingView view = new PageLoadingView(context);
        View spinner = view.getChildAt(0);
        View errorIcon = view.getChildAt(1);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network stands for the online case.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        view.bindPage(missingPage());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, errorIcon.getVisibility());

        // A null active network stands for the offline case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // setModel rereads the network for the new page, just as bindPage did with Wi-Fi up.
        view.setModel(missingPage());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, errorIcon.getVisibility());
    }

    /** The platform's connectivity broadcast reaches the overlay shown in a screen: offline, then online again. */
    @Test
    public void connectivityBroadcastsReachShownOverlay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Pixels.initCache(activity.getResources().getDisplayMetrics());
        PageLoadingView view = new PageLoadingView(activity);
        // Setting the view as the activity's content attaches it, so it is shown in a screen when
        // the broadcasts come.
        activity.setContentView(view);
        View spinner = view.getChildAt(0);
        View errorIcon = view.getChildAt(1);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi is up for the first bind, so the overlay starts on the spinner.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        view.bindPage(missingPage());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Only the broadcast, and no new bind, tells the view that the network went away.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so idling lets the view react before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, errorIcon.getVisibility());

        // Restoring the same Wi-Fi and broadcasting again must bring the spinner back and hide the
        // icon.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, errorIcon.getVisibility());
    }
}
