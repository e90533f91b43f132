/*
 * Keeps one activity, one callback manager and one app-events logger in static fields, set by Init
 * and shared by every other method. Login, game requests and the share dialog register their
 * callbacks on that manager, so their answers arrive only through the listener Init returns, fed
 * with the activity's results. Login, game requests, the share dialog and page opening are posted
 * to the main looper and answer later through _Callback, OnShareResult or a Unity message. Event
 * methods write straight to the shared logger.
 */
package com.games.gp.sdks.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.games.gp.sdks.ActivityResultData;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;

/**
 * Static facade over the Facebook SDK: app events, login, friends, share, game requests.
 * Init must run first (SDKMainActivity.onCreate); before it, requests fail.
 */
public class FacebookShareManager {
    // Prices reach the SDK without a currency; the store prices are taken as US dollars.
    private static final String CURRENCY = "USD";

    /**
     * The activity from the latest Init, used to start login, dialogs and the page intent; the
     * entry points that need it check for null first.
     */
    private static Activity sActivity;
    /**
     * Calling Init again replaces this, so callbacks registered on the older manager stop getting
     * results.
     */
    private static CallbackManager sCallbackManager;
    private static AppEventsLogger sLogger;

    public static class FBUser {
        private final String id;
        private final String name;

        FBUser(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** The JSON the game receives: {"id":..,"name":..}. */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("name", name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    /**
     * Returns the listener the activity adds for its results; it hands them to the callback manager.
     */
    public static OnResultListener Init(Activity activity) {
        sActivity = activity;
        sCallbackManager = CallbackManager.Factory.create();
        sLogger = AppEventsLogger.newLogger(activity);
        return new OnResultListener() {
            @Override
            public void OnResult(boolean success, Object extra) {
                // Extras other than ActivityResultData are ignored, so only forwarded activity
                // results reach the Facebook callbacks.
                if (extra instanceof ActivityResultData && sCallbackManager != null) {
                    ActivityResultData data = (ActivityResultData) extra;
                    sCallbackManager.onActivityResult(data.requestCode, data.resultCode, data.intent);
                }
            }
        };
    }

    /**
     * An empty value logs the bare event; a JSON object gives one parameter per key; any other
     * value is logged as the parameter "value".
     */
    public static void sendEvent(String event, String value) {
        // The outer catch reduces any failure, including a null logger before Init, to a stack
        // trace.
        try {
            if (value == null || value.isEmpty()) {
                sLogger.logEvent(event);
                return;
            }
            Bundle params = new Bundle();
            JSONObject json = null;
            // Text that is not a JSON object, e.g. "42" or "[1]", fails here and is sent as the
            // single "value" parameter.
            try {
                json = new JSONObject(value);
            } catch (Exception e) {
                json = null;
            }
            if (json != null) {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns nested values into text, e.g. {"lvl":3,"tag":{"a":1}} gives
                    // lvl "3" and tag "{"a":1}".
                    params.putString(key, json.optString(key));
                }
            } else {
                params.putString("value", value);
            }
            sLogger.logEvent(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the next two use the logger without a null check, so Init must have run first.
     */
    public static void sendFBValueEvent(String event, double value) {
        sLogger.logEvent(event, value);
    }

    public static void logPurchaseEvent(float price) {
        // Going through Float.toString keeps the printed price: 0.99f becomes 0.99, not the
        // 0.9900000095367432 that new BigDecimal(double) would give.
        sLogger.logPurchase(new BigDecimal(Float.toString(price)), Currency.getInstance(CURRENCY));
    }

    public static void logSubscribeEvent(String orderId, float price) {
        // Facebook's standard subscription event and parameter names.
        Bundle params = new Bundle();
        params.putString("fb_order_id", orderId);
        params.putString("fb_currency", CURRENCY);
        // Same round trip for the value: 4.99f gives 4.99 instead of 4.989999771118164.
        sLogger.logEvent("Subscribe", Double.parseDouble(Float.toString(price)), params);
    }

    /**
     * Answers an FBUser on success, null on cancel or error.
     */
    public static void Login(final _Callback callback) {
        if (sActivity == null) {
            Logger.e("FacebookShareManager not initialized, login fails");
            callback.OnResult(null);
            return;
        }
        // The answer comes later through the callback manager, once the activity forwards the
        // login result to Init's listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A fresh callback is registered on each Login call, bound to this call's
                // callback.
                LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        Logger.i("FB login success");
                        // Success answers only after a Graph "me" request fetches id and name; a
                        // null object answers null.
                        GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object == null) {
                                    callback.OnResult(null);
                                } else {
                                    callback.OnResult(new FBUser(object.optString("id"), object.optString("name")));
                                }
                            }
                        }).executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Logger.i("FB login cancel");
                        callback.OnResult(null);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.e("FB login error: " + error);
                        callback.OnResult(null);
                    }
                });
                // user_friends is the permission the friends request in GetFirends depends on.
                LoginManager.getInstance().logInWithReadPermissions(sActivity, Arrays.asList("public_profile", "user_friends"));
            }
        });
    }

    /**
     * Sends the friends as a JSON array to callbackName.OnResult, "" when not logged in or on error.
     */
    public static void GetFirends(final String callbackName) {
        // Uses whatever token is current, from Login or an earlier session; no login is started
        // here.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            UnityHelper.UnitySendMessage(callbackName, "OnResult", "");
            return;
        }
        GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                // The Unity object named callbackName gets method OnResult; "" also when the
                // request yields no array.
                UnityHelper.UnitySendMessage(callbackName, "OnResult", objects == null ? "" : objects.toString());
            }
        }).executeAsync();
    }

    /**
     * pageId is a full link or a page/group path under facebook.com; the system (or the Facebook
     * app) opens it.
     */
    public static void jumpToFBPage(String pageId) {
        if (sActivity == null || pageId == null) {
            return;
        }
        final String url = pageId.startsWith("http") ? pageId : "https://www.facebook.com/" + pageId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A failed start, such as no app able to view the link, is only printed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void sendGameRequest(final String message, final OnShareResult result) {
        if (sActivity == null) {
            result.OnFailed("not initialized");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A new dialog per call, registered on the shared manager so its answer comes
                // through Init's listener.
                GameRequestDialog dialog = new GameRequestDialog(sActivity);
                dialog.registerCallback(sCallbackManager, FacebookShareManager.<GameRequestDialog.Result>answer(result));
                dialog.show(new GameRequestContent.Builder().setMessage(message).build());
            }
        });
    }

    /**
     * Shares the image file at imagePath through the share dialog; a missing file fails at once.
     */
    public static void share(String imagePath, final OnShareResult result) {
        // The file check runs on the caller's thread before posting, so a missing file or missing
        // Init answers OnFailed at once.
        final SharePhotoContent content = photoContent(imagePath, result);
        if (content == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShareDialog dialog = new ShareDialog(sActivity);
                dialog.registerCallback(sCallbackManager, FacebookShareManager.<Sharer.Result>answer(result));
                dialog.show(content);
            }
        });
    }

    /**
     * Shares the image file at imagePath through the API, without a dialog; a missing file fails at once.
     */
    public static void shareSilent(String imagePath, OnShareResult result) {
        SharePhotoContent content = photoContent(imagePath, result);
        if (content != null) {
            // No dialog and no posting to the main thread; the answer uses the same success,
            // cancel and error mapping as the dialog.
            ShareApi.share(content, FacebookShareManager.<Sharer.Result>answer(result));
        }
    }

    /** The photo content of the image file; null, with result failed, when not initialized or no file is there. */
    private static SharePhotoContent photoContent(String imagePath, OnShareResult result) {
        if (sActivity == null) {
            result.OnFailed("not initialized");
            return null;
        }
        // A null path gives no file and fails as "no image: null".
        File file = imagePath == null ? null : new File(imagePath);
        if (file == null || !file.isFile()) {
            result.OnFailed("no image: " + imagePath);
            return null;
        }
        // The photo is given as a file Uri built from the local path.
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(file)).build();
        return new SharePhotoContent.Builder().addPhoto(photo).build();
    }

    /** Success answers OnSuccess; a cancel or an error answers OnFailed. */
    private static <R> FacebookCallback<R> answer(final OnShareResult result) {
        return new FacebookCallback<R>() {
            @Override
            public void onSuccess(R r) {
                // OnSuccess receives the Facebook result object itself, e.g. a Sharer.Result or a
                // GameRequestDialog.Result.
                result.OnSuccess(r);
            }

            @Override
            public void onCancel() {
                result.OnFailed("cancel");
            }

            @Override
            public void onError(FacebookException error) {
                // The failure message is the exception's toString.
                result.OnFailed(error.toString());
            }
        };
    }
}
