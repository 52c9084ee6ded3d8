/*
 * Declares callbacks that mirror the Activity lifecycle and result methods, so an implementer
 * receives each event with the Activity's own arguments.
 */
package com.belvitec.innotechgamesdk.listeners;

import android.content.Intent;

/**
 * Activity生命周期回调，由InnotechSDK转发
 */
public interface IActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onPause();

    void onResume();

    void onNewIntent(Intent newIntent);

    void onStop();

    void onDestroy();

    void onRestart();
}
