/*
 * Runs requests against the Google Play in-app billing interface, version 3, over a bound service
 * connection. Each public call wraps its arguments in a BillingRequest subclass and calls
 * runOrEnqueue. The request executes at once if the remote interface is held; otherwise a bind is
 * started and the request waits in a shared static queue. onServiceConnected stores the interface
 * and drains that queue in order, while a disconnect or a remote crash clears the interface so
 * later requests rebind. initialize must run first, since it supplies the context and the package
 * name that calls send, and results reach callers through the listener interfaces invoked inside
 * each request's execute.
 */
package com.ralvavan.store.inapp.google;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.IntentUtils;
import com.ralvavan.utils.support.IntentSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingService extends Service implements ServiceConnection
{
    /**
     * Remote interface shared by every instance and request. It is null until a connection
     * arrives, and again after a disconnect or a RemoteException; a null value is what makes
     * tryRun fail and triggers a rebind.
     */
    private static IInAppBillingService billingService;
    /**
     * Host package name sent with every remote call. Only initialize sets it, so requests made
     * before initialize send null.
     */
    private static String packageName;

    /**
     * First-in first-out queue of requests that could not run yet. A request leaves only after it
     * has run, so the head is retried first on the next connection.
     */
    private static LinkedList<BillingRequest> pendingRequests;

    public interface SkuDetailsListener
    {
        public void onSkuDetails(Bundle inAppResponse, Bundle subscriptionResponse);
    }

    public interface PurchasesListener
    {
        public void onPurchases(Bundle response);
    }

    public interface ResponseListener
    {
        void onResult(Bundle response);
    }

    public interface ConsumeListener
    {
        void onConsumed(int response);
    }

    public interface SupportedListener
    {
        void onSupported(boolean supported);
    }

    public BillingService()
    {
        super();
        // The queue is static, so each new instance starts it empty for all instances.
        BillingService.pendingRequests = new LinkedList<>();
    }

    public void initialize(final Context context)
    {
        // Attaches the given context as the base so that getApplicationContext works on an
        // instance built with new rather than started by the system. This must run before any
        // request is made.
        attachBaseContext(context);
        packageName = getApplicationContext().getPackageName();
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service)
    {
        Log.i("BillingService", "Billing service connected (" + pendingRequests.size() + " pending requests)");
        // Wraps the binder as the billing interface, then drains the requests that were queued
        // while binding was in progress.
        BillingService.billingService = IInAppBillingService.Stub.asInterface(service);
        processPendingRequests();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name)
    {
        Log.w("BillingService", "Billing service disconnected");
        // Clearing the interface makes the next tryRun fail, so the next request rebinds instead
        // of calling a dead binder.
        BillingService.billingService = null;
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        // Nothing binds to this class; it acts only as a client of the Play service.
        return null;
    }

    private boolean bindBillingService()
    {
        try
        {
            // The bind action is resolved through IntentUtils, and when that yields an intent it
            // is pinned to the Play Store package.
            Intent serviceIntent = IntentUtils.createExplicitFromImplicitIntent(getApplicationContext(), new Intent(
                    "com.android.vending.billing.InAppBillingService.BIND"));
            if (serviceIntent != null)
            {
                serviceIntent.setPackage("com.android.vending");
            }
            // Flag 1 is Context.BIND_AUTO_CREATE. A true result only means the bind has started;
            // the interface arrives later in onServiceConnected.
            if (getApplicationContext().bindService(serviceIntent, this, 1) == true)
            {
                return true;
            }

            Log.e("BillingService", "Could not bind to service.");
        }
        catch (SecurityException e)
        {
            Log.e("BillingService", "Security exception: " + e);
        }
        catch (NullPointerException npe)
        {
            // Binding failures of either kind are logged and become a false result, which
            // runOrEnqueue passes back to the caller.
            Log.e("BillingService", "Google Play missing " + npe);
        }

        return false;
    }

    /**
     * Runs queued requests starting from the head. If one fails, the interface was lost again, so
     * the method rebinds and leaves that request, and all requests after it, queued for the next
     * connection.
     */
    private void processPendingRequests()
    {
        int maxStartId = -1;

        BillingRequest request;

        while ((request = pendingRequests.peek()) != null)
        {
            if (!request.tryRun())
            {
                bindBillingService();
                return;
            }
            // A request is removed only after it succeeds, which keeps a failed request at the
            // head of the queue.
            pendingRequests.remove();

            if (maxStartId < request.getStartId())
            {
                maxStartId = request.getStartId();
            }
        }

        // stopSelf runs only when a drained request carried a startId of 0 or more. The largest
        // such id is passed to stopSelf(int), which stops the service only if no later start has
        // arrived.
        if (maxStartId >= 0)
        {
            Log.i("BillingService", "Stopping service, startId: " + maxStartId);
            stopSelf(maxStartId);
        }
    }

    /**
     * Checks support for the inapp type only. The listener receives true when the response code is
     * 0.
     */
    public boolean checkBillingSupported(final SupportedListener listener)
    {
        return new CheckBillingSupportedRequest(listener).runOrEnqueue();
    }

    /**
     * The Marketplace will consume an in-app item after it has been purchased. Once the item has been consumed, the
     * Marketplace will make the item available for repurchase. Failure to consume an item will cause subsequent
     * purchase attempts for that item to fail.
     */
    public boolean consumePurchase(final String originalJson, final ConsumeListener listener)
    {
        // The string is passed unchanged as the third argument of the remote consumePurchase.
        return new ConsumeRequest(originalJson, listener).runOrEnqueue();
    }

    public boolean purchase(final String productId, final String type, final String developerPayload, final boolean consume,
                            final ResponseListener listener)
    {
        // A null type becomes inapp; PurchaseRequest decides whether to launch a buy flow or
        // answer directly.
        return new PurchaseRequest(productId, type, developerPayload, consume, listener).runOrEnqueue();
    }

    public boolean getPurchases(final PurchasesListener listener, final String type)
    {
        return new GetPurchasesRequest(listener, type).runOrEnqueue();
    }

    public boolean getSkuDetails(final List<String> skuList, final SkuDetailsListener listener)
    {
        // skuList must be an ArrayList, because GetSkuDetailsRequest casts it when it builds the
        // request bundle.
        return new GetSkuDetailsRequest(skuList, listener).runOrEnqueue();
    }

    private abstract class BillingRequest
    {
        public BillingRequest(final int startId)
        {
            this.startId = startId;
        }

        public int getStartId()
        {
            return startId;
        }

        /**
         * Returns true when the request either ran now or was queued behind a bind that started.
         * It returns false only when neither happened, and in that case the listener is never
         * called.
         */
        public boolean runOrEnqueue()
        {
            if (tryRun())
            {
                return true;
            }
            if (bindBillingService())
            {
                pendingRequests.add(this);
                return true;
            }
            return false;
        }

        /**
         * Runs execute only while the interface is held. It returns false when the interface is
         * null or when the call threw RemoteException, which also clears the interface.
         */
        public boolean tryRun()
        {
            if (billingService != null)
            {
                try
                {
                    // The returned id is only logged, and its meaning differs per subclass: a
                    // response code, a REQUEST_ID, or -1.
                    requestId = execute();
                    Log.i("BillingService", "Request id sent : " + requestId);
                    return true;
                }
                catch (final RemoteException e)
                {
                    handleRemoteException(e);
                }
            }

            return false;
        }

        protected void handleRemoteException(final RemoteException e)
        {
            Log.w("BillingService", "Remote billing service crashed : " + e.getMessage());

            billingService = null;
        }

        /**
         * Builds a base bundle holding the request type, API version 3 and the package name;
         * PurchaseRequest uses it.
         */
        protected Bundle createRequestBundle(final String billingRequestType)
        {
            final Bundle request = new Bundle();
            request.putString("BILLING_REQUEST", billingRequestType);
            request.putInt("API_VERSION", 3);
            request.putString("PACKAGE_NAME", packageName);
            return request;
        }

        protected abstract long execute() throws RemoteException;

        /**
         * Every subclass in this class passes -1.
         */
        protected final int startId;
        protected long requestId;
    }

    /**
     * Collects every page of owned purchases of one type by following INAPP_CONTINUATION_TOKEN
     * until the token is empty, and stops at the first null or non-zero response. With one good
     * page, that bundle is returned as it came. With several good pages, their three lists are
     * joined into one new bundle with RESPONSE_CODE 0; for example, pages of 2 and 3 items give
     * lists of 5. If no good page arrives, the last raw response is returned, and it may be null.
     */
    private Bundle fetchAllPurchases(String type) throws RemoteException
    {
        List<Bundle> purchaseBundles = new ArrayList<Bundle>();

        boolean makeApiCall = true;
        String continueToken = "";
        Bundle purchases = new Bundle();
        while (makeApiCall)
        {
            // Request the next page with the token of the previous one.
            final String requestToken = continueToken;
            // The token is reset before the call so that a failed page leaves it empty and ends
            // the loop.
            continueToken = "";
            purchases = billingService.getPurchases(3, packageName, type, requestToken);

            if (purchases != null && purchases.getInt("RESPONSE_CODE") == 0)
            {
                continueToken = purchases.getString("INAPP_CONTINUATION_TOKEN", "");
                purchaseBundles.add(purchases);
            }
            makeApiCall = !TextUtils.isEmpty(continueToken);
        }

        // Merging happens only for two or more pages; a single page keeps its own keys.
        if (purchaseBundles.size() > 1)
        {
            ArrayList<String> itemList = new ArrayList<String>();
            ArrayList<String> dataList = new ArrayList<String>();
            ArrayList<String> signList = new ArrayList<String>();
            boolean hasPurchases = false;

            for (Bundle bundle : purchaseBundles)
            {
                if (bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") != null)
                {
                    itemList.addAll(bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                    // The three lists are treated as aligned by index, so the data and signature
                    // lists are added whenever the item list exists.
                    dataList.addAll(bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
                    signList.addAll(bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));
                    hasPurchases = true;
                }
            }

            // If none of the pages had an item list, the result is an empty bundle with no
            // RESPONSE_CODE key.
            purchases = new Bundle();
            if (hasPurchases)
            {
                purchases.putInt("RESPONSE_CODE", 0);
                purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", itemList);
                purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
                purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signList);
            }
        }

        return purchases;

    }

    private class CheckBillingSupportedRequest extends BillingRequest
    {
        protected SupportedListener listener;

        public CheckBillingSupportedRequest(final SupportedListener listener)
        {
            super(-1);

            this.listener = listener;
        }

        @Override
        protected long execute() throws RemoteException
        {
            final int response = billingService.isBillingSupported(3, packageName, "inapp");
            Log.i("BillingService", "CheckBillingSupported response code : " + response);
            this.listener.onSupported(response == 0);
            return response;
        }
    }

    private class ConsumeRequest extends BillingRequest
    {

        protected String sku;
        protected ConsumeListener listener;

        public ConsumeRequest(final String sku, final ConsumeListener listener)
        {
            super(-1);

            this.sku = sku;
            this.listener = listener;
        }

        @Override
        protected long execute() throws RemoteException
        {
            final int response = billingService.consumePurchase(3, packageName, sku);
            this.listener.onConsumed(response);
            return (long) response;
        }
    }

    private class PurchaseRequest extends BillingRequest
    {
        protected final String productId;
        protected final String itemType;
        protected final String developerPayload;
        protected final boolean consume;
        protected final ResponseListener listener;

        public PurchaseRequest(final String productId, final String type, final String developerPayload, final boolean consume,
                               final ResponseListener listener)
        {
            super(-1);
            String useType = type == null ? "inapp" : type;
            this.consume = consume;
            this.productId = productId;
            this.developerPayload = developerPayload;
            this.itemType = useType;
            this.listener = listener;
        }

        /**
         * Builds a buy intent and launches it through ProxyActivity, or else reports a result
         * directly. The steps run in this order: subscription ownership check, getBuyIntent,
         * optional consume and retry, then launch. Remote failures are caught and logged inside
         * this method, so this execute never throws.
         */
        @Override
        protected long execute()
        {
            final Bundle request = createRequestBundle("REQUEST_PURCHASE");
            request.putString("ITEM_ID", productId);
            request.putString("ITEM_TYPE", itemType);
            if (developerPayload != null)
            {
                request.putString("DEVELOPER_PAYLOAD", developerPayload);
            }

            // For subscriptions, check if the product had already been bought by user, before make a new buyintent.
            Bundle answer = null;
            boolean alreadyBought = false;
            // Only subscriptions get the ownership check, and the check reads just the first page
            // of results.
            if (itemType.equalsIgnoreCase("subs"))
            {
                try
                {
                    answer = billingService.getPurchases(3, packageName, itemType, null);
                    if (answer != null)
                    {
                        final ArrayList<String> ownedSkus = answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        // A subscription that is already owned skips getBuyIntent entirely and is
                        // answered further down with a synthesized RESPONSE_CODE of 0.
                        alreadyBought = ownedSkus != null && ownedSkus.contains(productId);
                    }
                }
                catch (RemoteException e)
                {
                    Log.e("BillingService", "[PurchaseRequest] sInAppBillingService.getPurchases error : " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Only if it's not already bought.
            if (answer == null || !alreadyBought)
            {
                try
                {
                    answer = billingService.getBuyIntent(3, packageName, productId, itemType, developerPayload);
                }
                catch (RemoteException e)
                {
                    Log.e("BillingService", "[PurchaseRequest] sInAppBillingService.getBuyIntent error : " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Consume previous purchases to be able to buy new ones.
            if (consume)
            {
                // On response code 7 with consume set, the code looks for the product among owned
                // inapp purchases and consumes it using the purchaseToken from its JSON data. If
                // the consume call returns 0, it asks for a fresh buy intent. Only the first
                // matching entry is consumed.
                if (answer != null && answer.getInt("RESPONSE_CODE") == 7)
                {
                    // Consume the previous bought purchases, in order to make a new one...
                    Log.w("GoogleInAppBillManager", "We have to consume the previous bought transaction, in order to make a new one...");
                    Bundle purchases;
                    try
                    {
                        purchases = billingService.getPurchases(3, packageName, "inapp", null);
                        ArrayList<String> ownedSkus = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        // Pages are followed while a continuation token key is present, and their
                        // entries are appended to the first page's lists.
                        while (purchases.getString("INAPP_CONTINUATION_TOKEN") != null)
                        {
                            purchases = billingService.getPurchases(3, packageName, "inapp", purchases.getString("INAPP_CONTINUATION_TOKEN"));
                            ownedSkus.addAll(purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                            purchaseDataList.addAll(purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
                        }

                        for (int i = 0; i < ownedSkus.size(); ++i)
                        {
                            if (ownedSkus.get(i).contentEquals(productId))
                            {
                                // Ok,we find our product previously bought, just consume it...
                                String purchaseData = purchaseDataList.get(i);
                                JSONObject jo = new JSONObject(purchaseData);
                                String purchaseToken = jo.getString("purchaseToken");
                                int consumeCode = billingService.consumePurchase(3, packageName, purchaseToken);
                                if (consumeCode == 0)
                                {
                                    // We will try again to buy the product.
                                    answer = billingService.getBuyIntent(3, packageName, productId, itemType, developerPayload);
                                    Log.w("GoogleInAppBillManager", "... Consume done");
                                }

                                break;
                            }
                        }
                    }
                    catch (final RemoteException e)
                    {
                        e.printStackTrace();
                    }
                    catch (final JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }

            // Stays -1 unless a buy intent bundle supplies a REQUEST_ID.
            long result = -1;
            PendingIntent buyIntent = null;
            boolean launchFailed = true;

            // If yes, just make a fake onResponse with RESULT_OK.
            if (alreadyBought)
            {
                final Bundle alreadyBoughtResponse = new Bundle();
                alreadyBoughtResponse.putInt("RESPONSE_CODE", 0);
                listener.onResult(alreadyBoughtResponse);
                launchFailed = false;
            }
            else if (answer != null)
            {
                result = answer.getLong("REQUEST_ID", -1);
                buyIntent = (PendingIntent) answer.getParcelable("BUY_INTENT");

                if (buyIntent != null)
                {
                    // The Play PendingIntent is carried to ProxyActivity under INTENT_TO_LAUNCH,
                    // and the listener is handed over through ActivityExtraReference, keyed by
                    // that activity class.
                    final Intent proxy = new Intent(getApplicationContext(), ProxyActivity.class);

                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("INTENT_TO_LAUNCH", buyIntent);
                    proxy.putExtras(bundle);

                    // A unique request code keeps separate purchases from sharing one
                    // PendingIntent.
                    final PendingIntent proxyPendingIntent = PendingIntent.getActivity(getApplicationContext(), IntentSupport.getUniqueRequestId(), proxy, 0);

                    ActivityExtraReference.getInstance().putExtra(ProxyActivity.class, this.listener);

                    try
                    {
                        startIntentSender(proxyPendingIntent.getIntentSender(), null, 0, 0, 0);
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }

                    // This flag is set even when startIntentSender threw, so a failed launch does
                    // not also call the listener with the answer.
                    launchFailed = false;
                }
            }

            // Reached when no buy intent came back. The listener then gets the raw answer, which
            // may be null or may carry a failure code.
            if (launchFailed)
            {
                Log.e("BillingService", "PurchaseRequest didn't retrieve pendingIntent (pending intent null).");
                listener.onResult(answer);
            }

            return result;
        }
    }

    private class GetPurchasesRequest extends BillingRequest
    {
        protected PurchasesListener listener;
        protected String type;

        public GetPurchasesRequest(final PurchasesListener listener, final String type)
        {
            super(-1);
            this.listener = listener;
            this.type = type;
        }

        @Override
        protected long execute() throws RemoteException
        {
            Bundle response = new Bundle();
            // Only inapp and subs are fetched. Any other type, including null, yields an empty
            // bundle and a returned code of -1.
            if (type != null && (type.equals("inapp") || type.equals("subs")))
            {
                response = fetchAllPurchases(type);
            }

            listener.onPurchases(response);
            return response.getInt("RESPONSE_CODE", -1);
        }
    }

    private class GetSkuDetailsRequest extends BillingRequest
    {
        protected SkuDetailsListener listener;
        protected List<String> skus;

        public GetSkuDetailsRequest(final List<String> skus, final SkuDetailsListener listener)
        {
            super(-1);
            this.listener = listener;
            this.skus = skus;
        }

        @Override
        protected long execute() throws RemoteException
        {
            final Bundle request = new Bundle();
            // The cast requires the caller's list to be an ArrayList.
            request.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) skus);

            // Both types are queried with the same id list, using one remote call each, and both
            // results go to a single callback. The returned -1 carries no information.
            final Bundle inAppResponse = billingService.getSkuDetails(3, packageName, "inapp", request);
            final Bundle subscriptionResponse = billingService.getSkuDetails(3, packageName, "subs", request);
            listener.onSkuDetails(inAppResponse, subscriptionResponse);
            return -1;
        }
    }

}
