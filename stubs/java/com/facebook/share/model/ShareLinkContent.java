/*
 * Stand-in for the Facebook SDK's ShareLinkContent: a link to share, with title, description and image
 * (extras "title", "description", "content_url", "image_url"; unset ones are left out).
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Writes only the fields that were set as Intent extras, with URIs as strings; the Facebook SDK's
 * ShareLinkContent has no toBundle.
 */
public final class ShareLinkContent extends ShareContent {
    private final String title;
    private final String description;
    private final Uri contentUrl;
    private final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        title = builder.title;
        description = builder.description;
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (title != null) {
            bundle.putString("title", title);
        }
        if (description != null) {
            bundle.putString("description", description);
        }
        if (contentUrl != null) {
            bundle.putString("content_url", contentUrl.toString());
        }
        if (imageUrl != null) {
            bundle.putString("image_url", imageUrl.toString());
        }
        return bundle;
    }

    public static final class Builder {
        private String title;
        private String description;
        private Uri contentUrl;
        private Uri imageUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
