/*
 * Single callback invoked when the user cancels a progress dialog.
 */
package com.belvitec.innotechgamesdk.progress;

/**
 * 进度框被取消时回调
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
