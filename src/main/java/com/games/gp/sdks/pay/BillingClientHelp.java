package com.games.gp.sdks.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * GooglePay's helper around Google Play Billing. Every purchase it hands on has a signature that
 * verifies with the public key; any other purchase is refused.
 */
public class BillingClientHelp implements PurchasesUpdatedListener {

    private final Activity mActivity;
    private final String mPublicKey;
    private final BillingClient mBillingClient;
    /**
     * Filled by the asynchronous answers of querySkuDetails. Until one arrives, getSkuDetail
     * answers null and no purchase can start.
     */
    private final HashMap<String, SkuDetails> mSkuDetails = new HashMap<>();

    // The purchase flow in progress: its sku and who waits for the answer.
    private String mFlowSku = null;
    /**
     * Both fields are set together in initiatePurchaseFlow and cleared together in finishFlow, so
     * each flow callback is answered at most once.
     */
    private _Callback mFlowCallback = null;

    public BillingClientHelp(Activity activity, String publicKey) {
        mActivity = activity;
        mPublicKey = publicKey;
        // This object is the purchase listener, so every purchase update reaches
        // onPurchasesUpdated, including ones not started here. The billing library refuses to
        // build a client without enablePendingPurchases.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Connects to the billing service; answers true when it is ready, false otherwise.
     */
    public void dealInit(final _Callback callback) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.i("onBillingSetupFinished " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                callback.OnResult(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.i("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Asks for the details of Payment's products (normal ones as in-app items, month ones as
     * subscriptions) and keeps them for getSkuDetail.
     */
    public void querySkuDetails() {
        // There are two requests because one query takes one sku type. Their answers can arrive in
        // either order.
        querySkuDetails(BillingClient.SkuType.INAPP, Payment.getAllNormalProducts());
        querySkuDetails(BillingClient.SkuType.SUBS, Payment.getAllMonthProducts());
    }

    private void querySkuDetails(final String skuType, String[] skus) {
        if (skus == null || skus.length == 0) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(Arrays.asList(skus)))
                .setType(skuType)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // A failed query keeps the details already stored and leaves its own skus without
                // details.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    Logger.i("querySkuDetails " + skuType + " failed: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                    return;
                }
                for (SkuDetails sd : list) {
                    Logger.printSku(sd.getSku() + " " + sd.getType() + " " + sd.getPrice());
                    // A repeated sku replaces its earlier details.
                    mSkuDetails.put(sd.getSku(), sd);
                }
            }
        });
    }

    public SkuDetails getSkuDetail(String sku) {
        return mSkuDetails.get(sku);
    }

    /**
     * A subscription is one of the month products that Payment was given.
     */
    public boolean isSubsSku(String sku) {
        String[] monthProducts = Payment.getAllMonthProducts();
        // A null list means there are no subscriptions.
        return monthProducts != null && Arrays.asList(monthProducts).contains(sku);
    }

    /**
     * Answers the owned in-app items and subscriptions whose signatures verify.
     */
    public void queryPurchases(_Callback callback) {
        // In-app items come first, then subscriptions. A type whose query fails is skipped, so the
        // list may be partial or empty, but the callback always answers.
        List<Purchase> result = new ArrayList<>();
        addOwned(BillingClient.SkuType.INAPP, result);
        addOwned(BillingClient.SkuType.SUBS, result);
        callback.OnResult(result);
    }

    private void addOwned(String skuType, List<Purchase> result) {
        Purchase.PurchasesResult owned = mBillingClient.queryPurchases(skuType);
        if (owned == null || owned.getResponseCode() != BillingClient.BillingResponseCode.OK
                || owned.getPurchasesList() == null) {
            Logger.i("queryPurchases " + skuType + " failed");
            return;
        }
        for (Purchase purchase : owned.getPurchasesList()) {
            // Purchases that do not verify are dropped; only verifyPurchase logs them.
            if (verifyPurchase(purchase)) {
                result.add(purchase);
            }
        }
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        mBillingClient.consumeAsync(params, listener);
    }

    /**
     * Starts the purchase of sku (an upgrade from oldSku when that is not null). Answers the
     * verified Purchase (an in-app item once consumed), or null.
     */
    public void initiatePurchaseFlow(String sku, String oldSku, _Callback callback) {
        SkuDetails details = getSkuDetail(sku);
        // The answer is null at once and no flow starts, so an earlier flow that is still waiting
        // is left untouched.
        if (details == null) {
            Logger.i("initiatePurchaseFlow: no details for " + sku);
            callback.OnResult(null);
            return;
        }
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(details);
        // A null or empty oldSku makes this a plain purchase.
        if (!TextUtils.isEmpty(oldSku)) {
            builder.setOldSku(oldSku);
        }
        // One flow at a time: one still waiting is given up as unpaid.
        finishFlow(null);
        // These are set before the launch, since the result comes back through onPurchasesUpdated.
        mFlowSku = sku;
        mFlowCallback = callback;
        BillingResult launched = mBillingClient.launchBillingFlow(mActivity, builder.build());
        if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.i("launchBillingFlow " + launched.getResponseCode() + ", " + launched.getDebugMessage());
            // A launch that fails answers null at once.
            finishFlow(null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Logger.i("onPurchasesUpdated " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
        // A cancel, an error or a missing list ends the flow as unpaid.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            finishFlow(null);
            return;
        }
        for (final Purchase purchase : purchases) {
            // With no flow waiting, mFlowSku is null and nothing matches. Purchases of other skus
            // are skipped, and only the first match is handled.
            if (purchase == null || !purchase.getSku().equals(mFlowSku)) {
                continue;
            }
            // A pending purchase is not PURCHASED, so it ends the flow as unpaid.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !verifyPurchase(purchase)) {
                finishFlow(null);
                return;
            }
            // Subscriptions stay owned, so they are answered without a consume.
            if (isSubsSku(purchase.getSku())) {
                finishFlow(purchase);
                return;
            }
            // In-app items are consumed so they can be bought again; a failed consume leaves the
            // purchase to the missed-order check at the next start.
            consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult result, String outToken) {
                    Logger.i("consume " + result.getResponseCode() + ", " + result.getDebugMessage());
                    finishFlow(result.getResponseCode() == BillingClient.BillingResponseCode.OK ? purchase : null);
                }
            });
            return;
        }
        // A list with no purchase of the flow's sku ends the flow as unpaid.
        finishFlow(null);
    }

    private void finishFlow(Purchase purchase) {
        // The fields are cleared before the callback runs, so a callback that starts a new flow
        // does not have that flow wiped out.
        _Callback callback = mFlowCallback;
        mFlowCallback = null;
        mFlowSku = null;
        if (callback != null) {
            callback.OnResult(purchase);
        }
    }

    /**
     * The purchase's original JSON must carry a SHA1withRSA signature made with the key whose
     * base64 X.509 form is the public key. A key that does not decode refuses every purchase.
     */
    private boolean verifyPurchase(Purchase purchase) {
        try {
            if (TextUtils.isEmpty(mPublicKey) || TextUtils.isEmpty(purchase.getSignature())) {
                Logger.i("purchase refused, no key or signature: " + purchase.getSku());
                return false;
            }
            // The key is decoded on every call; a key that does not decode throws here and lands
            // in the catch.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            // The signature covers exactly the original JSON text as UTF-8; any other form of the
            // purchase would not verify.
            signature.update(purchase.getOriginalJson().getBytes("UTF-8"));
            if (signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT))) {
                return true;
            }
            Logger.i("purchase refused, signature does not verify: " + purchase.getSku());
        } catch (Exception e) {
            Logger.i("purchase refused: " + purchase.getSku() + ", " + e);
        }
        return false;
    }
}
