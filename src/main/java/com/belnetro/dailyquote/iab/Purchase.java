package com.belnetro.dailyquote.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app product that the billing service reports as bought, read from its purchase data.
 */
public class Purchase {
    String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }
    public String getSku() { return mSku; }
}
