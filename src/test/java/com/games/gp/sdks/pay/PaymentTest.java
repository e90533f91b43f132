/*
 * Drives Payment the way the game calls it, under Robolectric, and reads its answers as
 * UnityPlayer messages named by callback object and method, such as "PayTest.OnSuccess". Each test
 * first clears the static held purchases and the recorded messages, launches the activity and sets
 * the product ids, and only then calls InitPay, so the store is asked about exactly those ids.
 * ready() polls until details for vip_month_plus appear. After that, answers built from loaded
 * details are checked at once with messages. Purchase flows, which the billing stub answers on a
 * later main-looper turn, are read with awaitMessage.
 */
package com.games.gp.sdks.pay;

import static com.games.gp.sdks.TestSupport.awaitMessage;
import static com.games.gp.sdks.TestSupport.messages;
import static com.games.gp.sdks.TestSupport.runFor;
import static com.games.gp.sdks.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestSupport;
import com.games.gp.sdks.account.GPSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Payment as the game calls it, on the Google Play store and the billing stand-in (which answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Callback object name passed to every Payment call; answers come back as CB + ".OnSuccess" or
     * CB + ".OnFail".
     */
    private static final String CB = "PayTest";
    private SDKMainActivity act;

    @Before
    public void setUp() {
        // Held purchases live in a static list in BillingClient, so they are cleared here and
        // after each test to keep one test's purchases out of the next.
        BillingClient.clearTestPurchases();
        act = TestSupport.launch();
        UnityPlayer.clearMessages();
        Payment.setProducts(new String[]{"coins_100"}, new String[]{"vip_month", "vip_month_plus"});
    }

    @After
    public void tearDown() {
        BillingClient.clearTestPurchases();
    }

    private void ready() {
        // Polls for up to 3000 ms; an empty detail string means the details are not loaded yet,
        // and a timeout fails the test.
        assertTrue(waitFor(() -> !Payment.getChargeDetailImmediate("vip_month_plus").isEmpty(), 3000));
    }

    private void initPay() {
        Payment.InitPay(act);
        ready();
    }

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void initPayRegistersGooglePlayForTheGivenProducts() throws Exception {
        initPay();
        // In the catalogue, but not one of Payment's products: not asked for.
        assertEquals("", Payment.getChargeDetailImmediate("noads_key"));
    }

    @Test
    public void chargesDetailGivesPriceCurrencyTitleAndSub() throws Exception {
        initPay();
        Payment.GetChargesDetail("[{\"cId\":1,\"code\":\"coins_100\"},{\"cId\":2,\"code\":\"vip_month\"},"
                + "{\"cId\":3,\"code\":\"unknown\"}]", CB);
        JSONObject all = json(messages(CB + ".OnSuccess").get(0));
        assertEquals(2, all.length()); // the unknown product is left out
        JSONObject coins = all.getJSONObject("coins_100");
        assertEquals("$0.99", coins.getString("price"));
        // Worked number: $0.99 is 0.99 × 1,000,000 = 990000 micros.
        assertEquals(990000, coins.getLong("price_amount_micros"));
        assertEquals("USD", coins.getString("price_currency_code"));
        assertEquals("100 Coins", coins.getString("title"));
        assertEquals(0, coins.getInt("is_sub"));
        assertEquals(1, coins.getInt("cIndex"));
        assertEquals(1, all.getJSONObject("vip_month").getInt("is_sub"));

        JSONObject vip = json(Payment.getChargeDetailImmediate("vip_month"));
        assertEquals("VIP Monthly", vip.getString("title"));
        // Read with no request entry behind it, the details carry cIndex -1.
        assertEquals(-1, vip.getInt("cIndex"));
    }

    @Test
    public void buyNormalAndMonthlyRunTheFlowAndFailUnpaid() throws Exception {
        initPay();
        Payment.Buy("{\"cId\":1,\"code\":\"coins_100\",\"price\":\"0.99\"}", CB);
        // Checked right after Buy: the billing stub posts its cancel to the main looper, so no
        // failure can have arrived yet.
        assertTrue(messages(CB + ".OnFail").isEmpty()); // the store answers later
        JSONObject fail = json(awaitMessage(CB + ".OnFail", 3000));
        assertEquals("coins_100", fail.getString("goodsId"));
        assertEquals("", fail.getString("msg"));

        UnityPlayer.clearMessages();
        // The Buy overload with true is the monthly path; it must fail the same way and send
        // nothing on OnSuccess.
        Payment.Buy("{\"cId\":2,\"code\":\"vip_month\",\"price\":\"2.99\"}", true, CB);
        assertEquals("vip_month", json(awaitMessage(CB + ".OnFail", 3000)).getString("goodsId"));
        assertTrue(messages(CB + ".OnSuccess").isEmpty());
    }

    @Test
    public void monthChecksAndUpgrade() throws Exception {
        initPay();
        Payment.CheckMonthValidate("{\"cId\":5,\"code\":\"vip_month\"}", CB);
        Payment.CheckMulMonthValidate("[{\"cId\":5,\"code\":\"vip_month\"},{\"cId\":7,\"code\":\"vip_month_plus\"}]", CB);
        // None owned: the joined cIds are "", with no stray "|".
        assertEquals(Arrays.asList("", ""), messages(CB + ".OnSuccess"));
        Payment.CheckMulMonthValidate("[]", CB);
        // An empty list is expected to fail with an empty message rather than answer success.
        assertEquals(Arrays.asList(""), messages(CB + ".OnFail"));

        UnityPlayer.clearMessages();
        // Upgrade from vip_month to vip_month_plus; the failure is expected to name the product
        // being upgraded to.
        Payment.upgradeMonthCharge("{\"cId\":5,\"code\":\"vip_month\"}", "{\"cId\":7,\"code\":\"vip_month_plus\"}", CB);
        JSONObject fail = json(awaitMessage(CB + ".OnFail", 3000));
        assertEquals("vip_month_plus", fail.getString("goodsId"));
        assertTrue(messages(CB + ".OnSuccess").isEmpty());
    }

    @Test
    public void unverifiedPurchasesAtStartAreNeitherConsumedNorDelivered() throws Exception {
        String coins = "{\"productId\":\"coins_100\",\"purchaseToken\":\"tok-coins\",\"orderId\":\"o1\",\"purchaseState\":1}";
        String vip = "{\"productId\":\"vip_month\",\"purchaseToken\":\"tok-vip\",\"orderId\":\"o2\",\"purchaseState\":1}";
        // Both purchases carry the same signature string, which Payment is expected not to accept,
        // so neither counts at start.
        BillingClient.addTestPurchase(BillingClient.SkuType.INAPP, new Purchase(coins, "bm90IGEgc2lnbmF0dXJl"));
        BillingClient.addTestPurchase(BillingClient.SkuType.SUBS, new Purchase(vip, "bm90IGEgc2lnbmF0dXJl"));
        GPSDK.initAPI(act, true, null, "PayTestSDK"); // the game's start; it runs InitPay
        ready();
        // Gives any posted consume or delivery time to run before the test checks that none did.
        runFor(300);

        assertTrue(messages("PayTestSDK.commonMethod").isEmpty());
        // A fresh client reads the same static purchase list, so finding the coins token still
        // held shows no consume reached the stub.
        Purchase held = BillingClient.newBuilder(act).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0);
        assertEquals("tok-coins", held.getPurchaseToken()); // not consumed
        Payment.CheckMonthValidate("{\"cId\":5,\"code\":\"vip_month\"}", CB);
        assertEquals(Arrays.asList(""), messages(CB + ".OnSuccess")); // not counted as owned
    }

    @Test
    public void goodsJsonParsing() throws Exception {
        initPay();
        // No "type": Google Play; no "cId": -1.
        Payment.GetChargesDetail("[{\"code\":\"coins_100\"}]", CB);
        assertEquals(-1, json(messages(CB + ".OnSuccess").get(0)).getJSONObject("coins_100").getInt("cIndex"));
        // Not JSON: nothing to look up.
        Payment.GetChargesDetail("not json", CB);
        // Index 1 is the answer to "not json"; index 0 came from the first lookup.
        assertEquals("", messages(CB + ".OnSuccess").get(1));
        Payment.CheckMonthValidate("not json", CB);
        assertEquals(Arrays.asList(""), messages(CB + ".OnFail"));
        // A malformed array keeps the entries read before the fault.
        Payment.CheckMulMonthValidate("[{\"cId\":5,\"code\":\"vip_month\"},7]", CB);
        // Index 2 answers the malformed array: success with "" because vip_month is not owned,
        // while OnFail still holds only the entry from the non-JSON CheckMonthValidate.
        assertEquals(Arrays.asList("", ""), messages(CB + ".OnSuccess").subList(1, 3));
        assertEquals(1, messages(CB + ".OnFail").size());
    }
}
