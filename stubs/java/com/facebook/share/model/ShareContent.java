/*
 * Stand-in for the Facebook SDK's ShareContent: the content a share or invite request sends, written as the
 * request Intent's extras.
 */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    public abstract Bundle toBundle();
}
