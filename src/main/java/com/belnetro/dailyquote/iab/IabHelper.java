/*
 * Wraps the in-app billing service's AIDL interface in callback methods. startSetup must run
 * first: it binds to the store's service and, once connected, records in mSetupDone whether in-app
 * products are supported. queryInventoryAsync then reads the owned products on a background thread
 * and posts the answer back through mHandler. launchPurchaseFlow starts the store's buy screen and
 * keeps the request code and listener, so that handleActivityResult can match the result that
 * comes back. dispose unbinds and sets mDisposed, after which late setup and inventory callbacks
 * are dropped.
 */
package com.belnetro.dailyquote.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service: binds to it, asks whether in-app billing is
 * supported, queries the owned products and starts a purchase. Every listener is called on the
 * main thread.
 */
public class IabHelper {
    /**
     * Codes from 0 up are the billing service's own response codes; the negative ones mark
     * failures found in this class rather than reported by the service.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    /**
     * Billing API version sent with every service call; isBillingSupported is asked whether the
     * service supports it.
     */
    static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    Context mContext;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    boolean mSetupDone = false;
    /**
     * mSetupDone is true only after the connected service answered OK. dispose sets mDisposed and
     * nothing clears it, so a disposed helper never reports billing as available again.
     */
    boolean mDisposed = false;
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Tied to the main looper, so posted callbacks run on the UI thread whichever thread posts
     * them.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /** The key is kept by the caller; purchases are taken as the billing service reports them. */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the setup listener is
                // not called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Only an OK answer sets mSetupDone; any other code leaves it false and is
                    // passed to the listener unchanged.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                    result = new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // Setup fails at once, on the calling thread, when no service answers the bind intent or
        // the bind is refused. mServiceConn is cleared so that dispose will not unbind a
        // connection that was never made.
        if (services == null || services.isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean billingAvailable() {
        return mSetupDone && !mDisposed;
    }

    public void dispose() {
        mSetupDone = false;
        // Unbinds only when a connection exists; mServiceConn is null before startSetup and after
        // a failed bind.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        // With the listener cleared, a later handleActivityResult returns false.
        mPurchaseListener = null;
    }

    /** Queries the owned products off the main thread and answers on it. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result starts as success and only an IabException replaces it, in which case
                // the inventory stays null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory();
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread at delivery time, so a dispose between the
                        // query and the post suppresses the callback.
                        if (!mDisposed) listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        try {
            // The continuation token is passed as null and no further token is read, so only the
            // products in this single answer are added.
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = ownedItems.getInt(RESPONSE_CODE);
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            // The response code is checked before the list, so a service error is reported with
            // its own code rather than as a bad response.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            if (purchaseDataList == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Owned items response lacks the purchase data.");
            }
            for (String purchaseData : purchaseDataList) {
                // Each entry is parsed as JSON; one malformed entry fails the whole query with
                // IABHELPER_BAD_RESPONSE.
                inventory.addPurchase(new Purchase(purchaseData));
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /** Asks the service for a buy intent and starts it; its result comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // On a refusal nothing is stored, so handleActivityResult will not match any later
            // result to this attempt.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Both are stored just before the intent starts, because handleActivityResult needs
            // them to recognise and answer the result.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Reads the result of the buy intent. Returns false when the result is not the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is taken and then cleared, so each purchase flow is answered at most once.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // Missing data counts as a cancel, while data without a response code counts as OK. For
        // example, RESULT_CANCELED with data that lacks the code reads as OK, and the next step
        // turns it into USER_CANCELED.
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        // An OK response without purchase data is reported as IABHELPER_BAD_RESPONSE, and any
        // other failure keeps its own code; true is returned either way because the result
        // belonged to the purchase.
        if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? IABHELPER_BAD_RESPONSE : response, "Purchase not completed."), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(purchaseData));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }
}
