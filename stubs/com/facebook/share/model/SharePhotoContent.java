// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the photos a share carries; the stand-in uploads none.
package com.facebook.share.model;

public final class SharePhotoContent {
    private SharePhotoContent() {
    }

    public static class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
