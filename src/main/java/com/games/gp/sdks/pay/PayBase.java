package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.SDKCallbacks;

import java.util.List;

import org.json.JSONObject;

/**
 * A store behind Payment. The entry points Payment calls run the store's hooks.
 */
public abstract class PayBase {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread creates the
     * store.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages sent through SendEmptyMessage are only logged.
            Logger.i("PayBase handleMessage " + msg.what);
        }
    };

    protected abstract void dealInit(Activity activity);

    protected abstract void dealBuy(BuyInfo data);

    protected abstract void doUpgradeMonthCharge(BuyInfo oldData, BuyInfo newData, PayCallback callback);

    protected abstract void doCheckMulMonthValidate(List<BuyInfo> infos, PayCallback callback);

    public abstract void doGetChargesDetailLogic(List<BuyInfo> infos, _Callback callback);

    public abstract JSONObject getChargeDetailImmediate(int chargeIndex, String cId);

    public abstract boolean onHandleActivityResult(int requestCode, int resultCode, Intent data);

    public void Buy(BuyInfo data) {
        dealBuy(data);
    }

    public void upgradeMonthCharge(BuyInfo oldData, BuyInfo newData, PayCallback callback) {
        doUpgradeMonthCharge(oldData, newData, callback);
    }

    public void CheckMulMonthValidate(List<BuyInfo> infos, PayCallback callback) {
        doCheckMulMonthValidate(infos, callback);
    }

    public void doGetChargesDetail(List<BuyInfo> infos, _Callback callback) {
        doGetChargesDetailLogic(infos, callback);
    }

    protected void SendEmptyMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    /**
     * Runs r at once when already on the main thread, otherwise posts it there.
     */
    protected void runMain(Runnable r) {
        // On the main thread r runs synchronously and finishes before runMain returns; from any
        // other thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /**
     * A product paid for but not delivered: the game hears of it through its SDK receiver
     * (commonMethod "MissOrder" with the sku).
     */
    protected void dealMissOrder(String sku) {
        Logger.i("dealMissOrder " + sku);
        // With no receiver set, the missed order is only logged and is not kept.
        if (SDKCallbacks.mInf != null) {
            SDKCallbacks.mInf.commonMethod("MissOrder", sku);
        }
    }
}
