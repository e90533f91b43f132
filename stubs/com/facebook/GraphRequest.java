// Stand-in for the Facebook SDK (sign-in service, not rebuilt): Graph requests. With a token, "me" answers with
// the id and name of the JSON that system property gp.fb.user holds, and "my friends" with its "friends" array
// (empty when absent); without a token (or without that JSON) the result is null. Answers come on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback me, GraphJSONArrayCallback friends) {
        this.token = token;
        this.meCallback = me;
        this.friendsCallback = friends;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject user = null;
                try {
                    String json = System.getProperty("gp.fb.user");
                    if (token != null && json != null && !json.isEmpty()) {
                        user = new JSONObject(json);
                    }
                } catch (Exception e) {
                    user = null;
                }
                GraphResponse response = new GraphResponse();
                if (meCallback != null) {
                    JSONObject me = null;
                    if (user != null) {
                        me = new JSONObject();
                        try {
                            me.put("id", user.optString("id"));
                            me.put("name", user.optString("name"));
                        } catch (Exception e) {
                            me = null;
                        }
                    }
                    meCallback.onCompleted(me, response);
                } else if (friendsCallback != null) {
                    JSONArray friends = null;
                    if (user != null) {
                        friends = user.optJSONArray("friends");
                        if (friends == null) {
                            friends = new JSONArray();
                        }
                    }
                    friendsCallback.onCompleted(friends, response);
                }
            }
        });
    }
}
