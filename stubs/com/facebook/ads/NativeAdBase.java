// Stand-in for Facebook Audience Network (ad service, not rebuilt): the base of native ads, with the tags for their views.
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase implements Ad {
    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_SOCIAL_CONTEXT, AD_CALL_TO_ACTION;

        // Tags only matter to the real SDK's reporting.
        public static void tagView(View view, NativeComponentTag tag) {
        }
    }
}
