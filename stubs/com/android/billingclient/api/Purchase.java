// Stand-in for Google Play Billing (billing service, not rebuilt): a purchase, made from its JSON and its signature
// (as the store sends them); fields productId, purchaseToken, orderId, purchaseState.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    public String getOrderId() {
        return mJson.optString("orderId");
    }

    public int getPurchaseState() {
        // Returns the raw purchaseState, defaulting to 1; the library maps the JSON value 4 to
        // PENDING and every other value to PURCHASED.
        return mJson.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchaseList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchaseList) {
            mBillingResult = billingResult;
            mPurchaseList = purchaseList;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
