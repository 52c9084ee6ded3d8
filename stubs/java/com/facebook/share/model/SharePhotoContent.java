/*
 * Stand-in for the Facebook SDK's SharePhotoContent: pictures to share and a link (extras "photos", a list of
 * Bitmaps, and "content_url" when set).
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Writes the bitmaps and the link as Intent extras; the Facebook SDK's SharePhotoContent keeps
 * SharePhoto objects and has no toBundle.
 */
public final class SharePhotoContent extends ShareContent {
    private final ArrayList<Bitmap> photos;
    private final Uri contentUrl;

    private SharePhotoContent(Builder builder) {
        photos = builder.photos;
        contentUrl = builder.contentUrl;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("photos", photos);
        if (contentUrl != null) {
            bundle.putString("content_url", contentUrl.toString());
        }
        return bundle;
    }

    public static final class Builder {
        private final ArrayList<Bitmap> photos = new ArrayList<>();
        private Uri contentUrl;

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo.bitmap);
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
