// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the error a Facebook callback receives.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
