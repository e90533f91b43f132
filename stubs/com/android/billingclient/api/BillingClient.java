// Stand-in for Google Play Billing (billing service, not rebuilt): the client. It connects at once, answers SKU details
// from stubs/billing/catalogue.json, answers every purchase flow unpaid (USER_CANCELED) and owns no
// purchases; only a test's own addTestPurchase gives it one. Answers come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The catalogue, read relative to the project root. */
    static final String CATALOGUE = "stubs/billing/catalogue.json";

    // Purchases held by the stand-in: {skuType, Purchase}; only tests add them.
    private static final List<Object[]> sPurchases = new ArrayList<>();

    /** Test hook: the stand-in owns this purchase of the given SkuType until it is consumed. */
    public static synchronized void addTestPurchase(String skuType, Purchase purchase) {
        sPurchases.add(new Object[]{skuType, purchase});
    }

    /** Test hook: forget every purchase. */
    public static synchronized void clearTestPurchases() {
        sPurchases.clear();
    }

    private final PurchasesUpdatedListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // Builds without checking for a listener or pending-purchase support; the library's
            // build throws when either is missing.
            return new BillingClient(mListener) {
            };
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always reports OK on the next main-looper turn and never calls
        // onBillingServiceDisconnected, unlike the library, which binds to the Play Store service
        // and can fail or lose it.
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        int code = BillingResponseCode.OK;
        String message = "";
        try {
            // Reads details from a local file relative to the working directory rather than the
            // store; a read or parse fault gives ERROR with an empty list.
            JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(new File(CATALOGUE).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject item = catalogue.getJSONObject(i);
                String sku = item.optString("sku");
                if (params.getSkusList().contains(sku) && params.getSkuType().equals(item.optString("type"))) {
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", item.optString("type"));
                    json.put("price", item.optString("price"));
                    json.put("price_amount_micros", micros(item.optString("price")));
                    json.put("price_currency_code", item.optString("price_currency_code"));
                    json.put("title", item.optString("title"));
                    json.put("description", item.optString("description"));
                    found.add(new SkuDetails(json.toString()));
                }
            }
        } catch (Exception e) {
            code = BillingResponseCode.ERROR;
            message = "catalogue: " + e;
        }
        final BillingResult result = new BillingResult(code, message);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, found);
            }
        });
    }

    // "$0.99" -> 990000
    private static long micros(String price) {
        try {
            return new BigDecimal(price.replaceAll("[^0-9.]", "")).movePointRight(6).longValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Returns only purchases added with addTestPurchase, where the library returns those the
        // signed-in Play account owns.
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Object[] held : sPurchases) {
                if (skuType.equals(held[0])) {
                    owned.add((Purchase) held[1]);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    /** Every flow ends unpaid: the listener hears USER_CANCELED with no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Opens no purchase screen, unlike the library, and the listener gets a null purchase
        // list.
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "stand-in: user canceled"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Consuming a held purchase removes it; any other token is ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            Iterator<Object[]> it = sPurchases.iterator();
            while (it.hasNext()) {
                if (((Purchase) it.next()[1]).getPurchaseToken().equals(token)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult result = new BillingResult(code, "");
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }
}
