/*
 * Static entry point that Unity calls to set up payment providers and to buy, upgrade, check
 * subscriptions and fetch product details. InitPay creates each provider by reflection and
 * registers it in payLogics under a pay-type key. The other entry points parse the caller's JSON
 * into BuyInfo and wrap a callback that forwards results to the Unity object named by callbackName
 * through UnityHelper.UnitySendMessage. They then hand the work to the provider registered for
 * that BuyInfo's payType. InitPay must run first, because getPayLogic returns null for any type
 * that was never registered.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.util.DataCenter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment {

    /**
     * {"gp", payLogic对象}
     * {"mi", payLogic对象}
     */
    private static HashMap<String, PayBase> payLogics = new HashMap<>();

    /**
     * Both stay null until setProducts runs. The package getters return these same array
     * references, not copies.
     */
    private static String[] mAllNormalProducts = null;
    private static String[] mAllMonthProducts = null;

    static String[] getAllNormalProducts() {
        return mAllNormalProducts;
    }

    static String[] getAllMonthProducts() {
        return mAllMonthProducts;
    }


    /**
     * Always queries the "gp" provider and passes -1 as chargeIndex, so cIndex in the returned
     * JSON is -1. The method returns "" when no details exist for cId.
     */
    public static String getChargeDetailImmediate(String cId) {
        JSONObject json = getPayLogic("gp").getChargeDetailImmediate(-1, cId);

        if (json == null) {
            return "";
        }
        return json.toString();
    }


    private static PayBase getPayLogic(String type)
    {
        if (payLogics.containsKey(type))
            return payLogics.get(type);

        return null;
    }

    /**
     * 实例游戏支付构造器
     * @param mActivity Unity3d Activity 可使用 com.unity3d.player.UnityPlayer.currentActivity 获得
     */


    public static void InitPay(Activity mActivity) {
        //初始化支付服务
        String PUBLIC_KEY = DataCenter.GetStringFromConfig("googlePayId", "");
        // Google billing is set up only when googlePayId is non-empty. Otherwise the method logs
        // an error, shows a test toast, and never registers "gp".
        if (!TextUtils.isEmpty(PUBLIC_KEY)) {
            try {
                // Loading the class by name and using its first public constructor lets a missing
                // provider class fail inside the catch, leaving that provider unregistered.
                // dealInit runs before the put, so a provider whose dealInit throws is never
                // registered. Throwable here also catches linkage errors, while the other
                // providers catch only Exception.
                Class<?> cl = Class.forName("com.games.gp.sdks.pay.GooglePay");
                Constructor<?> constructor = cl.getConstructors()[0];
                PayBase payBase = (PayBase) constructor.newInstance();
                payBase.dealInit(mActivity);
                payLogics.put("gp", payBase);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Logger.e("你需要在cha.chg中配置谷歌计费的ID----googlePayId");
            Utils.tryShowTestToast("没有谷歌支付???，请确认");
        }


        //初始化小米支付服务
        if (DataCenter.hasMiPay()) {
            // Xiaomi is tried only when DataCenter.hasMiPay() returns true.
            try {
                Class<?> cl = Class.forName("com.games.gp.sdks.pay.MiPay");
                Constructor<?> constructor = cl.getConstructors()[0];
                PayBase payBase = (PayBase) constructor.newInstance();
                payBase.dealInit(mActivity);
                payLogics.put("mi", payBase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //初始化OPPO支付服务
        try {
            // OPPO and HUAWEI are tried every time; if their classes are absent, the class lookup
            // throws into the catch and nothing is registered for them.
            Class<?> cl = Class.forName("com.games.gp.sdks.pay.OPPOPay");
            Constructor<?> constructor = cl.getConstructors()[0];
            PayBase payBase = (PayBase) constructor.newInstance();
            payBase.dealInit(mActivity);
            payLogics.put("oppo", payBase);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //初始化HUAWEI支付服务
        try {
            Class<?> cl = Class.forName("com.games.gp.sdks.pay.HUAWEIPay");
            Constructor<?> constructor = cl.getConstructors()[0];
            PayBase payBase = (PayBase) constructor.newInstance();
            payBase.dealInit(mActivity);
            payLogics.put("huawei", payBase);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps a single goods JSON as a one-element list marked as monthly. A parse failure yields an
     * empty list, which CheckMonthsValidate reports through OnFail.
     */
    public static void CheckMonthValidate(String goodsInfo, final String callbackName) {
        ArrayList<BuyInfo> infos = new ArrayList<>();
        BuyInfo b = parse(goodsInfo);
        if (b != null) {
            b.isMonth = true;
            infos.add(b);
        }
        CheckMonthsValidate(infos, callbackName);
    }


    /**
     * If the array or one of its elements is malformed, the catch sits outside the loop, so items
     * parsed before the error are kept and the rest are dropped.
     */
    public static void CheckMulMonthValidate(String goodsInfos, final String callbackName) {
        ArrayList<BuyInfo> infos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(goodsInfos);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                BuyInfo b = parse(jsonObject.toString());
                if (b != null) {
                    //包月支付类型
                    b.isMonth = true;
                    infos.add(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CheckMonthsValidate(infos, callbackName);
    }


    /**
     * Returns null only when info is not a JSON object. Missing fields fall back to type "gp",
     * empty code and name, price "0", cId -1 and month off. For example, {"code":"a"} gives
     * payType "gp", chargeId "a" and chargeIndex -1.
     */
    private static BuyInfo parse(String info) {
        BuyInfo buyInfo = null;

        try {
            //{"cId": 5, "code":"noads_key", "price":"5.00", "name":"去除广告", "type":"gp", "month":1}
            JSONObject json = new JSONObject(info);
            buyInfo = new BuyInfo();
            buyInfo.payType = json.optString("type", "gp");

            buyInfo.chargeId = json.optString("code", "");
            buyInfo.chargeName = json.optString("name", "");
            buyInfo.chargePrice = json.optString("price", "0");
            buyInfo.chargeIndex = json.optInt("cId", -1);

            // Only the integer 1 marks a subscription, and every caller in this class sets isMonth
            // again after parsing.
            buyInfo.isMonth = json.optInt("month", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buyInfo;
    }

    /**
     * OnFail sends an empty string to Unity, so the failure message reaches only the log.
     */
    private static void CheckMonthsValidate(List<BuyInfo> goodsInfo, final String callbackName) {
        Logger.e("CheckMonthValidate");
        PayCallback callback = new PayCallback() {
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("CheckMonthValidate OnSuccess " + goodsId);
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", goodsId);
            }

            @Override
            public void OnFail(String goodsId, String failMessage) {
                Logger.d("CheckMonthValidate OnFail " + goodsId + "__" + failMessage);
                UnityHelper.UnitySendMessage(callbackName, "OnFail", "");
            }
        };
        if (goodsInfo == null || goodsInfo.size() == 0) {
            callback.OnFail("", "no data");
            return;
        }

        // The whole list goes to the provider of the first item's payType, so a list with mixed
        // types is checked by that one provider.
        getPayLogic(goodsInfo.get(0).payType).CheckMulMonthValidate(goodsInfo, callback);
    }

    /**
     * Unlike the other entry points, every outcome reaches Unity under OnSuccess.
     */
    public static void GetChargesDetail(String goodsInfos, final String callbackName)
    {
        ArrayList<BuyInfo> infos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(goodsInfos);
            for (int i = 0; i < array.length(); i++) {
                BuyInfo b = parse(array.getJSONObject(i).toString());
                if (b != null) {
                    infos.add(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        _Callback callback = new _Callback() {
            @Override
            public void OnResult(Object obj) {
                String msg = obj == null ? "" : obj.toString();
                Logger.d("GetChargesDetail onresult " + msg);
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", msg);
            }
        };

        // When nothing parsed, null is mapped to an empty string and still sent as OnSuccess.
        if (infos.size() == 0) {
            callback.OnResult(null);
            return;
        }

        // Every item goes to the provider for the first item's payType.
        getPayLogic(infos.get(0).payType).doGetChargesDetail(infos, callback);
    }

    public static void Buy(String goodInfo, String callbackName) {
        Buy(goodInfo, false, callbackName);
    }

    /**
     * The isMonth argument overrides any month flag in the JSON. The two-argument overload always
     * passes false.
     */
    public static void Buy(String goodInfo, boolean isMonth, final String callbackName) {
        BuyInfo data = parse(goodInfo);
        data.isMonth = isMonth;

        PayCallback callback = new PayCallback() {
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("Buy OnSuccess " + goodsId);
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", goodsId);
            }

            @Override
            public void OnFail(String goodsId, String failMessage) {
                Logger.d("Buy OnFail " + goodsId + "__" + failMessage);
                JSONObject json = new JSONObject();
                try {
                    json.put("goodsId", goodsId);
                    json.put("msg", failMessage);
                } catch (Exception e) {

                }
                // The fail payload is a JSON object with goodsId and msg; an empty message from
                // GooglePay arrives as an empty msg.
                UnityHelper.UnitySendMessage(callbackName, "OnFail", json.toString());
            }
        };
        // The callback travels inside BuyInfo, and GooglePay.dealBuy reads it from data.callback.
        data.callback = callback;

        getPayLogic(data.payType).Buy(data);
    }

    public static void upgradeMonthCharge(String oldGoodsInfo, String newGoodsInfo, final String callbackName)
    {
        PayCallback callback = new PayCallback() {
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("UpGrade OnSuccess " + goodsId);
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", goodsId);
            }

            @Override
            public void OnFail(String goodsId, String failMessage) {
                Logger.d("UpGrade OnFail " + goodsId + "__" + failMessage);
                JSONObject json = new JSONObject();
                try {
                    json.put("goodsId", goodsId);
                    json.put("msg", failMessage);
                } catch (Exception e) {

                }
                UnityHelper.UnitySendMessage(callbackName, "OnFail", json.toString());
            }
        };

        BuyInfo oldInfo = parse(oldGoodsInfo);
        oldInfo.isMonth = true; //只可以升级包月类型的
        BuyInfo newInfo = parse(newGoodsInfo);
        newInfo.isMonth = true;//只可以升级包月类型的

        // The provider is chosen by the new goods' payType, and the old goods only supply the
        // chargeId being replaced.
        getPayLogic(newInfo.payType).upgradeMonthCharge(oldInfo, newInfo, callback);
    }


    public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Only the "gp" provider is consulted, and GooglePay returns false for every request.
        PayBase payBase = getPayLogic("gp");
        if (payBase != null)
            return payBase.onHandleActivityResult(requestCode, resultCode, data);

        return false;
    }


    /**
     * Stores both arrays as given, with null allowed, then logs whether each is null followed by
     * its contents.
     */
    public static void setProducts(String[] normalProducts, String[] monthProducts) {
        mAllNormalProducts = normalProducts;
        mAllMonthProducts = monthProducts;
        Logger.e("mAllNormalProducts setProducts " + (mAllNormalProducts == null));
        Logger.e("mAllMonthProducts setProducts " + (mAllMonthProducts == null));
        if (mAllNormalProducts != null)
            Logger.e(Arrays.deepToString(mAllNormalProducts));
        if (mAllMonthProducts != null)
            Logger.e(Arrays.deepToString(mAllMonthProducts));
    }

}
