// Stand-in for the Facebook SDK (sign-in service, not rebuilt): receives activity results. The stand-ins answer
// without opening an activity, so there is never a pending request to finish here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false in this stub; the SDK's manager returns true when a registered
                    // callback handles the result.
                    return false;
                }
            };
        }
    }
}
