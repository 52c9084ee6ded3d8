/*
 * Stand-in for the Facebook SDK's AppInviteContent: an app invite with its app link and preview image (extras
 * "applink_url", "preview_image_url").
 */
package com.facebook.share.model;

import android.os.Bundle;

/**
 * Writes the invite's app link and preview image as Intent extras "applink_url" and
 * "preview_image_url"; the Facebook SDK's AppInviteContent is not a ShareContent and has no
 * toBundle.
 */
public final class AppInviteContent extends ShareContent {
    private final String applinkUrl;
    private final String previewImageUrl;

    private AppInviteContent(String applinkUrl, String previewImageUrl) {
        this.applinkUrl = applinkUrl;
        this.previewImageUrl = previewImageUrl;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("applink_url", applinkUrl);
        bundle.putString("preview_image_url", previewImageUrl);
        return bundle;
    }

    public static final class Builder {
        private String applinkUrl;
        private String previewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(applinkUrl, previewImageUrl);
        }
    }
}
