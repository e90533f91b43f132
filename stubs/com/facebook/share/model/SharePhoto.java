// Stand-in for the Facebook SDK (sign-in service, not rebuilt): a photo to share; the stand-in uploads none.
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
    private SharePhoto() {
    }

    public static class Builder {
        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
