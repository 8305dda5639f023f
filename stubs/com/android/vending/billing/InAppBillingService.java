// Stand-in for the store's in-app billing service: in-app billing is supported, nothing is
// owned, and a purchase ends unpaid (the product is not for sale here). Only a test's own call to
// markPurchased makes a product owned.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class InAppBillingService extends Service {
    static final int RESULT_OK = 0;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final Set<String> owned = new LinkedHashSet<>();

    /** For a test only: the store reports the product as bought from now on. */
    public static void markPurchased(String sku) {
        owned.add(sku);
    }

    /** For a test only: nothing is owned. */
    public static void reset() {
        owned.clear();
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> purchaseData = new ArrayList<>();
            for (String sku : owned) {
                purchaseData.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\"}");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return bundle;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
