// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the app-events logger. It sends nothing; it
// prints and keeps each event it is given, in order, as "name[ value] {key=value, ...}" (keys sorted); a purchase
// is kept as "fb_mobile_purchase <amount> {fb_currency=<code>}".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

import standin.Record;

public class AppEventsLogger {
    private static final Record RECORDED = new Record("AppEventsLogger");

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        record(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        record("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
    }

    /** The events given so far, in order. */
    public static List<String> recorded() {
        return RECORDED.lines();
    }

    public static void clearRecorded() {
        RECORDED.clear();
    }

    private static void record(String eventName, Double valueToSum, Bundle parameters) {
        RECORDED.add(eventName + (valueToSum == null ? "" : " " + valueToSum) + " " + Record.params(parameters));
    }
}
