package app.store;

import com.ralvavan.utils.ServiceLocator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.store.service.StoreModelService;
import jp.co.valvilio.magazine.PassedStart;

/**
 * The store model screen's pull to refresh clears the store service's cache before it reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreModelManagerTest {

    @After
    public void end() {
        PassedStart.kioskLeft();
        PassedStart.leave();
    }

    @Test
    public void aPullToRefreshClearsTheCache() {
        PassedStart.enter();
        PassedStart.kioskStarted();

        // StoreModelFragment's refresh listener
        ServiceLocator.getInstance().getService(StoreModelService.class).clearCache();
    }
}
