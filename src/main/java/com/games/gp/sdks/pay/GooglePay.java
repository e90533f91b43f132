/*
 * Implements Google Play billing on top of PayBase by delegating every store call to a
 * BillingClientHelp built in dealInit. Initialization connects the helper on the main thread, then
 * starts the SKU detail query and the owned-purchases query. Owned one-time purchases are consumed
 * and reported as missed orders, and every owned purchase is cached in purchaseMap by SKU. dealBuy
 * and doUpgradeMonthCharge start a purchase flow on the main thread and treat a null Purchase as
 * failure. doCheckMulMonthValidate answers subscription checks from the cache alone, and the
 * detail methods turn the helper's SkuDetails into JSON.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.FacebookShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GooglePay extends PayBase {


    /**
     * Null until dealInit runs. dealBuy, doUpgradeMonthCharge and doCheckMulMonthValidate test it
     * first and report a failure right away, so calls made before init still get an answer.
     */
    private BillingClientHelp mHelp = null;

    /**
     * Set to true just before the owned-purchases query starts and back to false as soon as its
     * callback arrives, whatever the result.
     */
    private boolean isQuerying = false;
    private boolean isInitializing = false;

    /**
     * Keyed by SKU (the same string as BuyInfo.chargeId). It is filled by the startup purchase
     * query and by successful dealBuy calls, and a later put for the same key replaces the earlier
     * Purchase. doCheckMulMonthValidate reads only this map, so a subscription counts as active
     * only after one of those two paths has stored it.
     */
    private HashMap<String, Purchase> purchaseMap = new HashMap<>();

    @Override
    protected void dealInit(Activity mActivity) {
        //初始化支付服务
        String PUBLIC_KEY = DataCenter.GetStringFromConfig("googlePayId", "");
        // A key of any other length only shows the test toast. Init still goes ahead with whatever
        // value was read, including the empty default.
        if (PUBLIC_KEY.length() != 392) {
            //配置完毕的看起来应该是长度为392的一串字符串
            Utils.tryShowTestToast("google 支付ID长度不等于392???，请确认");
        }
        Logger.i("GooglePay doInit");
        mHelp = new BillingClientHelp(mActivity, PUBLIC_KEY);
        SendEmptyMessage(1);

        // The billing connection starts on the main thread through runMain, so dealInit returns
        // before the connection result is known.
        runMain(new Runnable() {
            @Override
            public void run() {
                tryInit();
            }
        });
    }

    /**
     * Any exception thrown while starting the connection is printed and swallowed here, so it
     * never reaches dealInit's caller.
     */
    private void tryInit() {
        try {
            mHelp.dealInit(new _Callback() {
                @Override
                public void OnResult(Object obj) {
                    // The helper reports connection success as a Boolean. On false, neither the
                    // SKU query nor missed-order recovery runs, so getChargeDetailImmediate has no
                    // details to return.
                    if (!(boolean) obj) {
                        Logger.i("dealInit >> 计费初始化失败");
                        return;
                    }
                    Logger.i("dealInit >> 计费初始化成功");
                    // The SKU detail query is started without waiting for it, so details may still
                    // be missing when the purchase callback below runs.
                    mHelp.querySkuDetails();
                    isQuerying = true;
                    mHelp.queryPurchases(new _Callback() {
                        @Override
                        public void OnResult(Object obj) {
                            isQuerying = false;
                            List<Purchase> list = (List<Purchase>) obj;
                            if (list == null || list.size() == 0) {
                                return;
                            }
                            for (int i = 0; i < list.size(); i++) {
                                final Purchase purchase = list.get(i);
                                if (purchase == null) {
                                    continue;
                                }

                                // Every non-null purchase is cached whatever its state, but
                                // doCheckMulMonthValidate counts only those in the PURCHASED
                                // state.
                                purchaseMap.put(purchase.getSku(), purchase);

                                int state = purchase.getPurchaseState();
                                if (state == Purchase.PurchaseState.PURCHASED) {
                                    Logger.i("已购买:" + purchase.toString());
                                    // Subscriptions are not consumed, so they stay in purchaseMap
                                    // as owned for the subscription check.
                                    if (!mHelp.isSubsSku(purchase.getSku())) {
                                        //只有内付类型的才处理漏单
                                        mHelp.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                                Logger.i("消费漏单结果:" + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage() + ", " + outToken);
                                                // Only an OK consume response raises the
                                                // missed-order event; any other response code is
                                                // just logged.
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    // 漏单事件
                                                    GooglePay.this.dealMissOrder(purchase.getSku());
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dealBuy(final BuyInfo data) {
        // Without a helper the failure is reported synchronously with the chargeId. If there is
        // also no callback, the request is dropped without any notice.
        if (mHelp == null) {
            if (data.callback != null) {
                data.callback.OnFail(data.chargeId, "初始化失败");
            }
            return;
        }

        runMain(new Runnable() {
            @Override
            public void run() {
                Logger.i(data.chargeId);
                // A null second argument starts a plain purchase; doUpgradeMonthCharge passes the
                // old chargeId in this slot instead.
                mHelp.initiatePurchaseFlow(data.chargeId, null, new _Callback() {
                    @Override
                    public void OnResult(Object obj) {
                        // With no callback the whole result is discarded, including the
                        // purchaseMap update below.
                        if (data.callback == null) {
                            return;
                        }

                        // A null Purchase becomes OnFail with an empty message. A non-null one is
                        // logged to Facebook, reported as success and then cached under chargeId,
                        // so later subscription checks in this session count it.
                        Purchase purchase = (Purchase) obj;
                        if (purchase == null) {
                            // buy failed
                            data.callback.OnFail(data.chargeId, "");

                        } else {
                            //facebook charge record.
                            try {
                                // chargePrice is a string, "0" by default when parsed by Payment.
                                // A non-numeric value makes parseFloat throw, and the catch keeps
                                // that analytics failure from blocking the success callback.
                                if (data.isMonth) {
                                    FacebookShareManager.logSubscribeEvent(purchase.getOrderId(), Float.parseFloat(data.chargePrice));
                                } else {
                                    FacebookShareManager.logPurchaseEvent(Float.parseFloat(data.chargePrice));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // buy successed.
                            data.callback.OnSuccess(data.chargeId);

                            // update purchase.
                            purchaseMap.put(data.chargeId, purchase);
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void doUpgradeMonthCharge(final BuyInfo oldData, final BuyInfo newData, final PayCallback callback) {
        // Mirrors dealBuy's guard, but here the callback is a separate argument and the failure is
        // tagged with the new chargeId.
        if (mHelp == null) {
            if (callback != null) {
                callback.OnFail(newData.chargeId, "初始化失败");
            }
            return;
        }

        runMain(new Runnable() {
            @Override
            public void run() {
                // The old chargeId is passed as the SKU being replaced. The resulting Purchase is
                // only tested for null and is not put in purchaseMap, so the new subscription is
                // not seen by doCheckMulMonthValidate until the next startup purchase query caches
                // it.
                mHelp.initiatePurchaseFlow(newData.chargeId, oldData.chargeId, new _Callback() {
                    @Override
                    public void OnResult(Object obj) {
                        if (callback == null) {
                            return;
                        }
                        Purchase purchase = (Purchase) obj;
                        if (purchase == null) {
                            // buy failed
                            callback.OnFail(newData.chargeId, "");

                        } else {
                            // buy successed.
                            callback.OnSuccess(newData.chargeId);

                        }
                    }
                });
            }
        });
    }


    @Override
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request, so Payment.HandleActivityResult reports the activity
        // result as not handled by Google billing.
        return false;
    }

    @Override
    protected void doCheckMulMonthValidate(List<BuyInfo> infos, PayCallback callback) {
        // When init never ran, the failure carries an empty goods id.
        if (mHelp == null) {
            Logger.i("计费模块初始化失败");
            callback.OnFail("", "初始化失败");
            return;
        }
        // Collects the chargeIndex values, not the chargeIds, of items whose cached purchase is in
        // the PURCHASED state.
        List<Integer> resultsIds = new ArrayList<>();
        try {
            for (int i = 0; i < infos.size(); i++) {
                BuyInfo bi = infos.get(i);
                if (bi != null)
                {
                    Purchase purchase;
                    if (purchaseMap.containsKey(bi.chargeId)) {
                        purchase = purchaseMap.get(bi.chargeId);
                    } else {
                        purchase = null;
                    }
                    // An item is active only if a Purchase is cached under its chargeId and that
                    // Purchase is PURCHASED; null items are skipped.
                    if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        resultsIds.add(bi.chargeIndex);
                    }
                }
            }
        } catch (Exception e) {
            callback.OnFail("", "检测包月状态异常");
            e.printStackTrace();
        } finally {
            // Joins the indexes with '|' and leaves no trailing separator. For example, active
            // indexes 3 and 7 give "3|7", and none gives "".
            String msg = "";
            for (int i = 0; i < resultsIds.size(); i++) {
                if (i == resultsIds.size() - 1) {
                    msg = msg + String.valueOf(resultsIds.get(i));
                    continue;
                }

                msg = msg + String.valueOf(resultsIds.get(i)) + "|";
            }
            callback.OnSuccess(msg);
        }
    }


    @Override
    public JSONObject getChargeDetailImmediate(int chargeIndex, String cId) {
        // Looks up the details held by the helper; when no entry exists for cId, the method
        // returns null.
        SkuDetails sd = this.mHelp.getSkuDetail(cId);
        if (sd == null) {
            return null;
        }

        JSONObject itemJson = new JSONObject();
        try {
            itemJson.put("cIndex", chargeIndex);
            itemJson.put("productId", sd.getSku());
            itemJson.put("price_amount_micros", sd.getPriceAmountMicros());
            itemJson.put("price_currency_code", sd.getPriceCurrencyCode());
            itemJson.put("price", sd.getPrice());
            // is_sub is 1 for subscription SKUs and 0 for any other SKU type.
            itemJson.put("is_sub", BillingClient.SkuType.SUBS.equals(sd.getType()) ? 1 : 0);
            itemJson.put("title", sd.getTitle());
            itemJson.put("description", sd.getDescription());
            return itemJson;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds one JSON object keyed by chargeId, with each item's detail object as the value. When
     * an item has no details, putting null removes that key in org.json, so the SKU is simply
     * absent. If two items share a chargeId, the later one wins.
     */
    @Override
    public void doGetChargesDetailLogic(List<BuyInfo> infos, _Callback callback) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < infos.size(); i++) {
            BuyInfo bi = infos.get(i);
            JSONObject itemJson = getChargeDetailImmediate(bi.chargeIndex, bi.chargeId);

            try {
                json.put(bi.chargeId, itemJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        callback.OnResult(json.toString());
    }


}
