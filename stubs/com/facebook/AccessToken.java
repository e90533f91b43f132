// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the logged-in user's token; the login stand-in
// sets the current one, and share, game request and Graph requests need one.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    /**
     * The arguments are dropped in this stub; the SDK's token keeps its token string, application
     * id and user id.
     */
    public AccessToken(String accessToken, String applicationId, String userId) {
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
