/*
 * Chooses and initializes store billing managers. loadManagers walks the StoreType constants in
 * declaration order, builds each allowed store's manager by reflection from its class name, and
 * initializes it. Each manager's readiness result is forwarded to a single ManagerCallback.
 * addStore narrows the allowed set; while no store has been added, every store type is tried.
 */
package app.store.billing;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class StoreBillingSelector {
    private ArrayList<StoreType> stores = new ArrayList<>();

    public enum StoreType {
        UNDEFINED(null, "Application Store"),
        GOOGLE("com.ralvavan.store.inapp.google.billingsdk.GoogleBillingManager", "Google Play Store"),
        AMAZON("com.ralvavan.store.inapp.amazon.AmazonInAppManager", "Amazon App-Shop"),
        NONE(null, "Application Store");

        private String _managerClassPath;
        private String _displayName;

        StoreType(String managerClassPath, String displayName) {
            _managerClassPath = managerClassPath;
            _displayName = displayName;
        }

        public String getManagerClassPath() {
            return _managerClassPath;
        }
    }

    public interface ManagerCallback {
        void onManagerReady(BillingManager manager, boolean isSuccessful);
    }

    /**
     * UNDEFINED and NONE have no class path, so they yield null without any reflection attempt.
     */
    private BillingManager createManager(Context context, StoreType storeType) {
        BillingManager result = null;

        String managerClassPath = storeType.getManagerClassPath();
        if (managerClassPath != null) {
            try {
                // The class must declare a constructor taking exactly one Context; other
                // constructors are not looked for.
                Constructor<?> constructor = Class.forName(storeType.getManagerClassPath()).getDeclaredConstructor(Context.class);

                result = (BillingManager) constructor.newInstance(context);
            } catch (Exception e) {
                // Any failure here, such as a class absent from the build, no Context constructor,
                // or a class that is not a BillingManager, is printed and leaves the result null,
                // so that store is skipped.
                e.printStackTrace();
            }
        }
        return result;
    }

    public void loadManagers(Context context, final ManagerCallback callback) {
        for (StoreType store : StoreType.values()) {
            // Example: after addStore(AMAZON), only AMAZON passes this test. Adding the same store
            // twice changes nothing, since only contains is checked.
            if (stores.isEmpty() || stores.contains(store)) {
                final BillingManager manager = createManager(context, store);
                if (manager != null) {
                    // The callback is called once for each manager that calls onReady; the status
                    // flag is dropped and only successful is passed on.
                    manager.initialize(new BillingManager.InitListener() {
                        @Override
                        public void onReady(BillingManager billingManager, boolean status, boolean successful) {
                            if (callback != null) {
                                callback.onManagerReady(billingManager, successful);
                            }
                        }
                    });
                }
            }
        }
    }

    public void addStore(StoreType type) {
        stores.add(type);
    }
}
